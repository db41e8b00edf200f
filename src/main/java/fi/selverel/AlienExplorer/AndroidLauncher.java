/*
 * Hosts the libgdx game inside an Android activity and wires it to ads, analytics and Play Games
 * sign-in. onCreate builds one MessagePool, GamesClient, AdsHandler and AnalyticsTracker and hands
 * them to AlienExplorerGame, whose view is laid out across the bottom of a full-screen layout.
 * onStart and onStop call a(this) and b() on the com.google.android.gms.a.c instance. onResume and
 * onStop call apiClient.b() or apiClient.c() depending on apiClient.d(). onActivityResult handles
 * request code 9001: it clears the client's sign-in flags and shows a failure dialog unless the
 * result was OK.
 */
package fi.selverel.AlienExplorer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.games.c_2;

/**
 * Android specific entry point.
 */

public class AndroidLauncher extends AndroidApplication implements Callback {
	private GamesClient gamesClient = null;

	private MessagePool messagePool;
	private AdsHandler adsHandler;
	private AnalyticsTracker analytics;

	@Override
	protected void onActivityResult(
            final int requestCode,
            final int resultCode,
            final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 9001 is the code com.google.b.a.a.a.a passes to result.a. Every other code, including
		// the 9002 that run uses, reaches only super.
		if (requestCode == 9001 && gamesClient != null) {
			final GamesClient client = gamesClient;
			// Both flags are cleared before the result is inspected, so they end false on every
			// path through this branch.
			client.signInResolving = false;
			client.signInRequested = false;
			// -1 is Activity.RESULT_OK. Only then is apiClient.b() called, and no dialog is shown.
			if (resultCode == -1) {
				client.apiClient.b();
			} else if (this == null) {
				Log.e("BaseGameUtils", "*** No Activity. Can't show failure dialog!");
			} else {
				Dialog dialog;
				// 10002, 10003 and 10004 get this app's own messages. Any other code, such as 0
				// for RESULT_CANCELED, goes to the default branch.
				switch (resultCode) {
					case 10002:
						dialog = com.google.b.a.a.a.a(this, getString(com.google.b.a.a.c.sign_in_failed));
						break;
					case 10003:
						dialog = com.google.b.a.a.a.a(this, getString(com.google.b.a.a.c.license_failed));
						break;
					case 10004:
						dialog = com.google.b.a.a.a.a(this, getString(com.google.b.a.a.c.app_misconfigured));
						break;
					default:
						// Asks g.a for a dialog, using the value of g.a(this) and this request
						// code. When that returns null, R.string.signin_failure is shown in a
						// plain OK dialog instead, so dialog is never null at show().
						dialog = com.google.android.gms.common.g.a(com.google.android.gms.common.g.a(this), this, requestCode);
						if (dialog == null) {
							Log.e("BaseGamesUtils", "No standard error dialog available. Making fallback dialog.");
							dialog = com.google.b.a.a.a.a(this, getString(R.string.signin_failure));
						}
						break;
				}
				dialog.show();
			}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// adsHandler must exist before initializeForView, because the game constructor and the
		// layout code below both read it.
		adsHandler = new AdsHandler(this);

		super.onCreate(savedInstanceState);

        final com.badlogic.gdx.backends.android.AndroidApplicationConfiguration config =
                new com.badlogic.gdx.backends.android.AndroidApplicationConfiguration();

        // The same MessagePool instance is given to both GamesClient and the game, which is the
        // only link between them set up here.
        messagePool = new MessagePool();

        gamesClient = new GamesClient(this, this, messagePool);

		// maxSimultaneousSounds caps sounds playing at once at 16; useWakelock keeps the screen on
		// while the game runs.
		config.useAccelerometer = true;
		config.useCompass = true;
		config.useImmersiveMode = true;
		config.maxSimultaneousSounds = 16;
		config.useWakelock = true;

		// versionName is copied into GameSettings.versionTag. If the package lookup fails,
		// versionTag keeps whatever value it already had.
		try {
			final PackageInfo pInfo = this.getPackageManager().getPackageInfo(
					getPackageName(), 0);
			final String version = pInfo.versionName;
			GameSettings.versionTag = version;
		} catch (final PackageManager.NameNotFoundException e) {
			// no package name found?
		}

		final com.google.android.gms.a.c ga = com.google.android.gms.a.c.a((Context) this);
		ga.e().a(2);

		analytics = new AnalyticsTracker((AlienExplorerApp) getApplication());

		// create the libgdx game
		final View gameView = initializeForView(new AlienExplorerGame(analytics,
				adsHandler, this, gamesClient, messagePool), config);

		// place the game view at the bottom centre of a full screen layout
		adsHandler.activity.getApplicationContext();
		// The layout fills the screen. The game view takes the full width, wraps its height and
		// sits at the bottom centre.
		final RelativeLayout layout = new RelativeLayout(adsHandler.activity);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		gameView.setLayoutParams(params);
		layout.addView(gameView);
		adsHandler.activity.setContentView(layout);

		// The ad object is created only after setContentView, and gets an AdLoadListener bound to
		// adsHandler.
		adsHandler.ad = new com.google.android.gms.ads.f(adsHandler.activity);
		adsHandler.ad.a("ca-app-pub-0000000000000000/0000000000");
		adsHandler.ad.a(new AdLoadListener(adsHandler));
	}

    /**
     * Runs with no arguments through Callback. When apiClient.d() is true, it starts the activity
     * from c_2.g.a(apiClient) with request code 9002. Otherwise it posts message type 3 to
     * client.listener only if the connected flag is set, and starts no activity.
     */
    @Override
    public final void run() {
        final GamesClient client = gamesClient;
        final Intent intent;
        if (client.apiClient.d()) {
            intent = c_2.g.a(client.apiClient);
        } else {
            // not connected: ask the game to start signing in
            if (client.connected) {
                client.listener.post(3);
            }
            intent = null;
        }
        if (intent != null) {
            startActivityForResult(intent, 9002);
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		// apiClient.b() is called only when the connected flag is set but apiClient.d() returns
		// false.
		if (gamesClient != null) {
            if (gamesClient.connected && !gamesClient.apiClient.d()) {
                gamesClient.apiClient.b();
            }
        }
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the b() call on the same instance in onStop.
		com.google.android.gms.a.c.a((Context) this).a(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		com.google.android.gms.a.c.a((Context) this).b();
		// apiClient.c() runs only when apiClient.d() is true, the opposite of the check in
		// onResume.
		if (gamesClient != null) {
            if (gamesClient.apiClient.d()) {
                gamesClient.apiClient.c();
            }
        }
	}
}
