package fi.selverel.AlienExplorer;

/**
 * Render group that, on render, first renders the owner's transition and activates its
 * layer, then passes the render on to the level select screen.
 */
final class DeferredTask
        extends RenderGroup {
    final GameScreen owner;
    final LevelSelectScreen task;
    
    DeferredTask(GameScreen gamescreen, LevelSelectScreen levelselectscreen) {
        super(true);
        owner = gamescreen;
        task = levelselectscreen;
    }
    
    @Override
    public final void render() {
        owner.transitionA.render();
        owner.activateLayer(owner.transitionA.frameIndex);
        task.render();
    }
}
