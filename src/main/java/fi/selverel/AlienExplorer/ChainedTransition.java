/*
 * Draws the current world's transitionA background, draws that world's particles only while the
 * dirty flag is set, then renders the wrapped group; startTransition pairs it with a slide-out.
 */
package fi.selverel.AlienExplorer;

final class ChainedTransition extends RenderGroup {
   final GameScreen game;
   final RenderGroup inner;

   ChainedTransition(GameScreen game, RenderGroup inner) {
      super(true);
      this.game = game;
      this.inner = inner;
   }

   @Override
   public final void render() {
      this.game.transitionA.render();
      if (this.dirty) {
         this.game.activateLayer(this.game.transitionA.frameIndex);
      }
      this.inner.render();
   }
}
