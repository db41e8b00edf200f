/*
 * Places textured quads in a QuadBatch to draw bars and borders: each static method sets a quad's
 * screen rectangle and UV rectangle at a given index, cropping, splitting or shifting them by a
 * percentage. The methods that crop the texture write into the shared scratchRect and pass it on,
 * so its contents change with every such call.
 */
package fi.selverel.AlienExplorer;

public final class BarRenderer {
	
	/**
	 * Shared scratch UV rectangle, rewritten by splitRectEdges, fillPercent and fillPercentMin
	 * before each setQuadUV call.
	 */
	static UvRect scratchRect = new UvRect();
	
	// Side 4 splits horizontally, any other side splits vertically; the two halves go to index and index+1.
	public final static void splitRectEdges(QuadBatch spriteBatch, UvRect uvRect,byte side, int index, float x, float y, float w, float h,float percent) {
		
		float middle = uvRect.top+(uvRect.bottom-uvRect.top)/2;
		// Each half gets (100-percent)/200 of the UV height; at percent 60 that is 20% of the
		// band, matching the 20% of w or h each half quad takes below.
		float separation = (100f-percent)*(uvRect.bottom-uvRect.top)/200;
		

		float w2 = w;
		float h2 = h;
		
		float x1 = x;
		float y1 = y;
		float x2 = x;
		float y2 = y;
		
		if (side==4) {
			float relative = (100f-percent);
			w2 = relative*w/200;
			y2 = y;
			// The second half sits flush with the right end: with w 100 and percent 60, w2 is 20
			// and x2 is x+80.
			x2 = x + w - w2;
			h2 = h;
			
		} else {
			float relative = (100f-percent);
			w2 = w;
			h2 = relative*h/200;
			// The second half moves to the far vertical end, at y - h + h2.
			y2 = y - h + h2;
			x2 = x;
		}
		

		spriteBatch.setQuadRect(index, x1, y1, w2, h2);
		spriteBatch.setQuadRect(index+1, x2, y2, w2, h2);
		
		scratchRect.left = uvRect.left;
		scratchRect.right = uvRect.right;
		// Both halves sample the band from middle to middle+separation; the first gets it with top
		// and bottom swapped, so it is mirrored.
		scratchRect.top = middle + separation;
		scratchRect.bottom = middle;
		
		spriteBatch.setQuadUV(index, scratchRect,side);
		
		scratchRect.top = middle;
		scratchRect.bottom = middle + separation;
		spriteBatch.setQuadUV(index+1, scratchRect,side);
		
	}
	
	public final static void fillPercent(QuadBatch spriteBatch, UvRect uvRect,byte side, int index, float x, float y, float w, float h,int percent) {
		float detla = (uvRect.bottom-uvRect.top);

		// The fill shows 10 points more than asked, capped at 100: percent 50 draws 60% of the
		// bar, and 95 draws all of it.
		percent +=10;
		
		int relativePercent = percent>100?100:percent;
		
		scratchRect.left = uvRect.left;
		scratchRect.top = uvRect.top;

		scratchRect.right = uvRect.right;
		// The texture is cropped by the same fraction as the quad, so the image is cut rather than
		// squeezed; sides other than 0 to 3 crop only the UV.
		scratchRect.bottom = uvRect.top + detla*relativePercent/100;
		
		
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
		// At percent 100 the quad moves by a fifth of its width; side picks the direction, and
		// other sides leave it in place.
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

		// The unshifted frame goes to index+1 before x and y change; the region from atlas 3 is
		// then drawn at index, offset by percent*w/400, a quarter of w at 100.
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
		spriteBatch.setQuadUV(index, RenderManager.gameAtlases[3].getFirstRegion(2211),side);

	}

	
	public final static void fillPercentMin(QuadBatch spriteBatch, UvRect uvRect,byte side, int index, float x, float y, float w, float h,int percent) {
		float detla = (uvRect.bottom-uvRect.top);

		// Unlike fillPercent there is no +10 and no cap: values below 40 draw 40%, and values over
		// 100 stretch past full size.
		int relativePercent = percent<40?40:percent;
		
		scratchRect.left = uvRect.left;
		scratchRect.top = uvRect.top;

		scratchRect.right = uvRect.right;
		scratchRect.bottom = uvRect.top + detla*relativePercent/100;
		
		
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
