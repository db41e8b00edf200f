package fi.selverel.AlienExplorer;

final class ParticleSource {
   int type;
   int direction;
   CopyableState tile;
   float originX;
   float originY;
   float timer;
   float interval;
   boolean finished;
   final ParticleSystem owner;

   public ParticleSource(ParticleSystem owner) {
      this.owner = owner;
   }

   // A tile source of type 3009 is done once its tile timer is zero.
   public final void checkDone() {
      if (this.type == 3009 && this.tile.timeline.timer >= 0 && this.tile.timeline.timer == 0) {
         this.finished = true;
      }

   }
}
