/*
 * Draws the incoming world during a world slide: the transitionB background, that world's
 * particles, then the target level-select screen.
 */
package fi.selverel.AlienExplorer;

final class SlideInUpdater extends RenderGroup {
   final GameScreen game;
   final LevelSelectScreen target;

   SlideInUpdater(GameScreen game, LevelSelectScreen target) {
      super(true);
      this.game = game;
      this.target = target;
   }

   @Override
   public final void render() {
      this.game.transitionB.render();
      this.game.activateLayer(this.game.transitionB.frameIndex);
      this.target.render();
   }
}
