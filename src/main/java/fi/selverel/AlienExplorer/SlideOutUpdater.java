/*
 * Draws the current world: the transitionA background, its particles only while dirty, then the
 * current screen and the carousel layer.
 */
package fi.selverel.AlienExplorer;

final class SlideOutUpdater extends RenderGroup {
   final GameScreen game;

   SlideOutUpdater(GameScreen game) {
      super(true);
      this.game = game;
   }

   @Override
   public final void render() {
      this.game.transitionA.render();
      if (this.dirty) {
         this.game.activateLayer(this.game.transitionA.frameIndex);
      }
      this.game.currentScreen.render();
      this.game.carouselLayer.render();
   }
}
