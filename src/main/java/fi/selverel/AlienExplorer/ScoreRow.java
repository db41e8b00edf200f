/*
 * Renders one entry row of a ResultsPanel from a Slot's name, text lines, counts and unlocked
 * flag. The text is kept in two font caches and the background in a one-quad mesh; refreshText
 * rebuilds them only when unlocked or hits has changed since the last build. render then draws the
 * mesh and the cached text at the row's offset plus the given origin. refreshText also writes the
 * label and value colours into the shared ResultsPanel.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.math.Matrix4;

final class ScoreRow extends Bounds {
   final ResultsPanel palette;
   Slot entry;
   private com.badlogic.gdx.graphics.g2d.BitmapFontCache titleFont;
   private com.badlogic.gdx.graphics.g2d.BitmapFontCache detailFont;
   private QuadBatch rowMesh;
   private boolean lastVisible;
   /**
    * Starts at -1, so the constructor's refreshText call normally rebuilds at once.
    */
   private int lastLevelKey;

   public ScoreRow(ResultsPanel panel, int x, int width, int height, Slot slot) {
      super(x, 0, width, height);
      this.palette = panel;
      this.entry = slot;
      this.titleFont = new com.badlogic.gdx.graphics.g2d.BitmapFontCache(RenderManager.fontSmall);
      this.detailFont = new com.badlogic.gdx.graphics.g2d.BitmapFontCache(RenderManager.fontTiny);
      this.rowMesh = new QuadBatch(1, false, true, false);
      // A negative height makes the background quad extend downward from the row's origin.
      this.rowMesh.addQuad(0.0F, 0.0F, this.width, -this.height);
      this.lastLevelKey = -1;
      this.refreshText();
   }

   private int scaleToHeight(float fraction) {
      // For example, a height of 100 with fraction 0.68 gives 68.
      return (int)(this.height * fraction);
   }

   public final void refreshText() {
      if (this.entry.unlocked != this.lastVisible || this.entry.hits != this.lastLevelKey) {
         int centerX = (int)(this.width / 2.0F);
         Slot slot = this.entry;
         this.titleFont.clear();
         this.detailFont.clear();
         // Region 3 is used when the slot is unlocked and region 2 when it is locked.
         int frame = slot.unlocked ? 3 : 2;
         this.rowMesh.setQuadUV(0, RenderManager.uiAtlas.getFirstRegion(frame), (byte)0);
         this.rowMesh.flush(false);
         if (slot.unlocked) {
            this.palette.labelColor = this.palette.highlightColor;
            this.palette.valueColor = this.palette.shadowColor;
         } else {
            this.palette.labelColor = this.palette.accentColor;
            this.palette.valueColor = this.palette.dimColor;
         }

         Util.drawText(this.titleFont, slot.name, centerX, this.scaleToHeight(0.68F), this.palette.labelColor);
         int lineY = this.scaleToHeight(0.45F);
         // %c becomes the count formatted by GameSettings.nf, and each following line sits 55% of
         // the panel spacing lower.
         Util.drawText(this.detailFont, (new String(slot.line1)).replace("%c", GameSettings.nf.format(slot.count)), centerX, lineY, this.palette.valueColor);
         lineY -= (int)(this.palette.spacing * 0.55F);
         // An empty second line is skipped, which moves the progress line up by one step.
         if (slot.line2.length() > 0) {
            Util.drawText(this.detailFont, (new String(slot.line2)).replace("%c", GameSettings.nf.format(slot.count)), centerX, lineY, this.palette.valueColor);
            lineY -= (int)(this.palette.spacing * 0.55F);
         }

         if (slot.progressFormat.length() > 0) {
            com.badlogic.gdx.graphics.g2d.BitmapFontCache font = this.detailFont;
            String template = new String(slot.progressFormat);
            String hitsText = GameSettings.nf.format(slot.hits);
            String countText = GameSettings.nf.format(slot.count);
            // In the progress line, %n takes the hit count and %c the total count.
            Util.drawText(font, template.replace("%n", hitsText).replace("%c", countText), centerX, lineY, this.palette.valueColor);
         }

         // The values are recorded only after drawing, so the next call returns early unless they
         // change.
         this.lastVisible = this.entry.unlocked;
         this.lastLevelKey = this.entry.hits;
      }
   }

   public final void setOffsetY(int value) {
      this.y = value;
   }

   public final void render(Matrix4 transformMatrix, int originX, int originY) {
      com.badlogic.gdx.graphics.g2d.SpriteBatch batch = RenderManager.gameBatch;
      // The atlas is uploaded and blending disabled before the background quad is drawn.
      RenderManager.uiAtlas.upload();
      FrameTimer.disableBlend();
      this.rowMesh.draw((float)(this.x + originX), (float)(this.y + originY));
      // The text caches were laid out relative to the row, so the projection is the view matrix
      // translated to the row's screen position.
      transformMatrix.set(RenderManager.viewMatrix);
      transformMatrix.translate(this.x + originX, this.y + originY, 0);
      batch.setProjectionMatrix(transformMatrix);
      batch.begin();
      this.titleFont.draw(batch);
      this.detailFont.draw(batch);
      batch.end();
   }
}
