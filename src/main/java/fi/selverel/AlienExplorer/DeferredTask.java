package fi.selverel.AlienExplorer;

/**
 * Render group that, on overshoot, first overshoots the owner's transition and activates its
 * layer, then passes the overshoot on to the level select screen.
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
    public final void overshoot() {
        owner.transitionA.overshoot();
        owner.activateLayer(owner.transitionA.frameIndex);
        task.overshoot();
    }
}
