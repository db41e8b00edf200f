package stubs.billing;

import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Google Play billing store behind gdx-pay (a gdx-pay PurchaseManager, store name
 * "GooglePlay"). gdx-pay registers it through com.badlogic.gdx.pay.android.IAP when the game
 * first asks PurchaseSystem for its manager. It installs at once and owns nothing: a purchase is cancelled and a restore
 * finds nothing, unless a test approves a product (approve), which grants the next purchase of it
 * and, for a non-consumable, keeps it for restores, or adds a refunded transaction (addRefunded).
 * The observer is called back at once, on the thread of the call (the game's thread).
 */
public final class PlayStoreStandIn implements PurchaseManager {
	private static final Set<String> approved = Collections.synchronizedSet(new HashSet<String>());
	private static final List<Transaction> owned = Collections.synchronizedList(new ArrayList<Transaction>());

	private PurchaseObserver observer;
	private PurchaseManagerConfig config;

	@Override
	public String storeName() {
		return PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE;
	}

	@Override
	public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
		this.observer = observer;
		this.config = config;
		observer.handleInstall();
	}

	@Override
	public boolean installed() {
		return observer != null;
	}

	@Override
	public void dispose() {
		observer = null;
	}

	@Override
	public void purchase(String identifier) {
		if (!approved.remove(identifier)) {
			observer.handlePurchaseCanceled();
			return;
		}
		Transaction transaction = transaction(identifier);
		Offer offer = config.getOffer(identifier);
		if (offer != null && offer.getType() != OfferType.CONSUMABLE) {
			owned.add(transaction);
		}
		observer.handlePurchase(transaction);
	}

	@Override
	public void purchaseRestore() {
		observer.handleRestore(owned.toArray(new Transaction[0]));
	}

	@Override
	public Information getInformation(String identifier) {
		// Every product answers Information.UNAVAILABLE here. gdx-pay's Google Play manager
		// answers the title and price it fetched for the configured offers.
		return Information.UNAVAILABLE;
	}

	private static Transaction transaction(String identifier) {
		Transaction transaction = new Transaction();
		transaction.setIdentifier(identifier);
		transaction.setStoreName(PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE);
		transaction.setPurchaseTime(new Date());
		return transaction;
	}

	/** Test hook: the next purchase of this product is granted. */
	public static void approve(String identifier) {
		approved.add(identifier);
	}

	/** Test hook: restores also report this product, bought and refunded. */
	public static void addRefunded(String identifier) {
		Transaction transaction = transaction(identifier);
		transaction.setReversalTime(new Date());
		transaction.setReversalText(Transaction.REVERSAL_TEXT_REFUNDED);
		owned.add(transaction);
	}

	/** Test hook: nothing approved, nothing owned. */
	public static void reset() {
		approved.clear();
		owned.clear();
	}
}
