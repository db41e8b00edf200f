/*
 * Forwards callbacks to the owning AdsHandler: a() sets its adLoaded flag, c() calls its reload(),
 * and a(int) does nothing.
 */
package fi.selverel.AlienExplorer;

import com.google.android.gms.ads.a_2;

final class AdLoadListener extends a_2 {
	
final AdsHandler outer;
	
	AdLoadListener(AdsHandler outer) {
		this.outer = outer;
	}
	
	@Override
	public final void a(int i) {
		
	}

	@Override
	public final void a() {
		this.outer.adLoaded = true;
	}

	@Override
	public final void c() {
		this.outer.reload();
	}
	
}
