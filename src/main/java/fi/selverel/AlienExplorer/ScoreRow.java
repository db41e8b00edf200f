package fi.selverel.AlienExplorer;

import com.badlogic.gdx.math.Matrix4;

/**
 * One results row, drawn with an unlocked or locked frame and palette.
 */
final class ScoreRow extends Bounds {
   final ResultsPanel palette;
   Slot entry;
   private com.badlogic.gdx.graphics.g2d.e titleFont;
   private com.badlogic.gdx.graphics.g2d.e detailFont;
   private QuadBatch rowMesh;
   private boolean lastVisible;
   private int lastLevelKey;

   public ScoreRow(ResultsPanel panel, int x, int width, int height, Slot slot) {
      super(x, 0, width, height);
      this.palette = panel;
      this.entry = slot;
      this.titleFont = new com.badlogic.gdx.graphics.g2d.e(RenderManager.fontSmall);
      this.detailFont = new com.badlogic.gdx.graphics.g2d.e(RenderManager.fontTiny);
      this.rowMesh = new QuadBatch(1, false, true, false);
      this.rowMesh.addQuad(0.0F, 0.0F, this.width, -this.height);
      this.lastLevelKey = -1;
      this.refreshText();
   }

   private int scaleToHeight(float fraction) {
      return (int)(this.height * fraction);
   }

   public final void refreshText() {
      // Text is redrawn only when the unlocked state or hit count changes; lastLevelKey starts at
      // -1 so the first call always draws.
      if (this.entry.unlocked != this.lastVisible || this.entry.hits != this.lastLevelKey) {
         int centerX = (int)(this.width / 2.0F);
         Slot slot = this.entry;
         this.titleFont.a();
         this.detailFont.a();
         int frame = slot.unlocked ? 3 : 2;
         this.rowMesh.setQuadUV(0, RenderManager.uiAtlas.getUv(frame), (byte)0);
         this.rowMesh.flush(false);
         if (slot.unlocked) {
            // These assignments write into the shared panel, so the colours last set by any row
            // stay in the palette.
            this.palette.labelColor = this.palette.highlightColor;
            this.palette.valueColor = this.palette.shadowColor;
         } else {
            this.palette.labelColor = this.palette.accentColor;
            this.palette.valueColor = this.palette.dimColor;
         }

         Util.drawText(this.titleFont, slot.nameKey, centerX, this.scaleToHeight(0.68F), this.palette.labelColor);
         int lineY = this.scaleToHeight(0.45F);
         // %c in the templates becomes the formatted count; the icon line also swaps %n for hits.
         Util.drawText(this.detailFont, (new String(slot.titleKey)).replace("%c", GameSettings.numberFormat.format(slot.count)), centerX, lineY, this.palette.valueColor);
         // Each extra line drops 0.55 of the panel spacing.
         lineY -= (int)(this.palette.spacing * 0.55F);
         if (slot.descriptionKey.length() > 0) {
            Util.drawText(this.detailFont, (new String(slot.descriptionKey)).replace("%c", GameSettings.numberFormat.format(slot.count)), centerX, lineY, this.palette.valueColor);
            lineY -= (int)(this.palette.spacing * 0.55F);
         }

         if (slot.iconKey.length() > 0) {
            com.badlogic.gdx.graphics.g2d.e font = this.detailFont;
            String template = new String(slot.iconKey);
            String hitsText = GameSettings.numberFormat.format(slot.hits);
            String countText = GameSettings.numberFormat.format(slot.count);
            Util.drawText(font, template.replace("%n", hitsText).replace("%c", countText), centerX, lineY, this.palette.valueColor);
         }

         this.lastVisible = this.entry.unlocked;
         this.lastLevelKey = this.entry.hits;
      }
   }

   public final void setOffsetY(int value) {
      this.y = value;
   }

   public final void render(Matrix4 transformMatrix, int originX, int originY) {
      com.badlogic.gdx.graphics.g2d.m batch = RenderManager.gameBatch;
      // The row quad is drawn first without blending, then the text is drawn over it in a batch
      // moved to the row's position.
      RenderManager.uiAtlas.begin();
      FrameTimer.disableBlend();
      this.rowMesh.draw((float)(this.x + originX), (float)(this.y + originY));
      transformMatrix.a(RenderManager.viewMatrix);
      transformMatrix.c(this.x + originX, this.y + originY);
      batch.a(transformMatrix);
      batch.a();
      this.titleFont.a(batch);
      this.detailFont.a(batch);
      batch.c();
   }
}
