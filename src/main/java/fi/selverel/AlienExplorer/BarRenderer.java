package fi.selverel.AlienExplorer;

public final class BarRenderer {
	
	static UvRect scratchRect = new UvRect();
	
	// Side 4 splits horizontally, any other side splits vertically; the two halves go to index and index+1.
	public final static void splitRectEdges(QuadBatch spriteBatch, UvRect uvRect,byte side, int index, float x, float y, float w, float h,float percent) {
		
		float middle = uvRect.v1+(uvRect.v2-uvRect.v1)/2;
		// Each half takes (100-percent)/200 of the V span, so percent 60 gives each half 20% of
		// it.
		float separation = (100f-percent)*(uvRect.v2-uvRect.v1)/200;
		

		float w2 = w;
		float h2 = h;
		
		float x1 = x;
		float y1 = y;
		float x2 = x;
		float y2 = y;
		
		// Each half quad is (100-percent)/200 of the width or height; at percent 100 both collapse
		// to zero size.
		if (side==4) {
			float relative = (100f-percent);
			w2 = relative*w/200;
			y2 = y;
			x2 = x + w - w2;
			h2 = h;
			
		} else {
			float relative = (100f-percent);
			w2 = w;
			h2 = relative*h/200;
			// Places the second half at the opposite end along y, so the two halves move apart as
			// percent drops.
			y2 = y - h + h2;
			x2 = x;
		}
		

		spriteBatch.setQuadRect(index, x1, y1, w2, h2);
		spriteBatch.setQuadRect(index+1, x2, y2, w2, h2);
		
		scratchRect.u1 = uvRect.u1;
		scratchRect.u2 = uvRect.u2;
		// The first half gets its V range reversed, mirroring the second half's texture about the
		// middle.
		scratchRect.v1 = middle + separation;
		scratchRect.v2 = middle;
		
		spriteBatch.setQuadUV(index, scratchRect,side);
		
		scratchRect.v1 = middle;
		scratchRect.v2 = middle + separation;
		spriteBatch.setQuadUV(index+1, scratchRect,side);
		
	}
	
	public final static void fillPercent(QuadBatch spriteBatch, UvRect uvRect,byte side, int index, float x, float y, float w, float h,int percent) {
		float detla = (uvRect.v2-uvRect.v1);

		// Adds 10 before clamping, so percent 0 still draws 10% and anything from 90 up draws
		// full.
		percent +=10;
		
		int relativePercent = percent>100?100:percent;
		
		scratchRect.u1 = uvRect.u1;
		scratchRect.v1 = uvRect.v1;

		scratchRect.u2 = uvRect.u2;
		// The V range shrinks by the same fraction as the quad, so the texture is cropped, not
		// squeezed.
		scratchRect.v2 = uvRect.v1 + detla*relativePercent/100;
		
		
		if (side==0) {
			float full = h;
			h *= relativePercent;
			h/=100;
			// keep the far edge in place
			y -= full - h;
		} else if (side==1) {
			h *= relativePercent;
			h/=100;
		} else if (side==2) {
			float full = w;
			w *= relativePercent;
			w/=100;
			// keep the far edge in place
			x += full - w;
		} else if (side==3) {
			w *= relativePercent;
			w/=100;
		}

		spriteBatch.setQuadRect(index, x, y, w, h);
		spriteBatch.setQuadUV(index, scratchRect,side);
		
	}
	
	public final static void nudgeRect(QuadBatch spriteBatch, UvRect uvRect,byte side, int index, float x, float y, float w, float h,int percent) {
		// The offset is percent/500 of the width on every side, so percent 100 moves the quad by
		// w/5.
		float increment = (float)percent*w/500f;
		if (side==0) {
			y += -increment;
		} else if (side==1) {
			y += increment;
		} else if (side==2) {
			x += increment;
		} else if (side==3) {
			x += -increment;
		}

		spriteBatch.setQuadRect(index, x, y, w, h);
		spriteBatch.setQuadUV(index, uvRect,side);
	}
	
	public final static void nudgeBorder(QuadBatch spriteBatch, UvRect uvRect,byte side, int index, float x, float y, float w, float h,int percent) {
		float increment = (float)percent*w/400f;

		// The border is drawn unmoved at index+1; only the quad at index is offset, by percent/400
		// of the width.
		spriteBatch.setQuadRect(index+1, x, y, w, h);
		spriteBatch.setQuadUV(index+1, uvRect,side);
		
		if (side==0) {
			y += -increment;
		} else if (side==1) {
			y += increment;
		} else if (side==2) {
			x += increment;
		} else if (side==3) {
			x += -increment;
		}
		spriteBatch.setQuadRect(index, x, y, w, h);
		spriteBatch.setQuadUV(index, ScreenSettings.gameAtlases[3].getUvRect(2211),side);

	}

	
	public final static void fillPercentMin(QuadBatch spriteBatch, UvRect uvRect,byte side, int index, float x, float y, float w, float h,int percent) {
		float detla = (uvRect.v2-uvRect.v1);

		// Never drawn below 40%; percents over 100 are not clamped here.
		int relativePercent = percent<40?40:percent;
		
		scratchRect.u1 = uvRect.u1;
		scratchRect.v1 = uvRect.v1;

		scratchRect.u2 = uvRect.u2;
		scratchRect.v2 = uvRect.v1 + detla*relativePercent/100;
		
		
		if (side==0) {
			float full = h;
			h *= relativePercent;
			h/=100;
			// keep the far edge in place
			y -= full - h;
		} else if (side==1) {
			h *= relativePercent;
			h/=100;
		} else if (side==2) {
			float full = w;
			w *= relativePercent;
			w/=100;
			// keep the far edge in place
			x += full - w;
		} else if (side==3) {
			w *= relativePercent;
			w/=100;
		}

		spriteBatch.setQuadRect(index, x, y, w, h);
		spriteBatch.setQuadUV(index, scratchRect,side);
		
	}

}
