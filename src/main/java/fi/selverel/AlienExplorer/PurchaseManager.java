/*
 * Connects the game's shop items to the gdx-pay purchase system and turns confirmed or restored
 * store transactions into grants. The constructor labels the static product entries, registers
 * each one as a consumable or entitlement offer in a config, and installs this object as the
 * observer. requestPurchase and restorePurchases send requests to the store, which answers through
 * the handle callbacks. Each callback maps a transaction identifier back to an entry through
 * findProduct, calls unload on that entry and notifies the listener. installManager clears the
 * config after it has been installed, so the install happens at most once.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

public final class PurchaseManager implements com.badlogic.gdx.pay.PurchaseObserver {
   public static AssetEntry skip3Product;
   public static AssetEntry skip10Product;
   public static AssetEntry skip20Product;
   public static AssetEntry rewind50Product;
   public static AssetEntry rewind130Product;
   public static AssetEntry rewind300Product;
   public static AssetEntry extraProductG;
   public static AssetEntry extraProductH;
   public static AssetEntry armorPlatingProduct;
   public static AssetEntry discProduct;
   public static AssetEntry revealStoryProduct;
   public static AssetEntry removeAdsProduct;
   /**
    * Searched by findProduct; only entries in this list can be matched to a store transaction and
    * granted.
    */
   static Array productList;
   /**
    * Offer setup built in the constructor; it stays null when the platform has no purchase
    * manager, and it is set to null once it has been installed.
    */
   private com.badlogic.gdx.pay.PurchaseManagerConfig purchaseManager = null;
   /**
    * Zero means nothing is deferred; after dispatching, handleInstall resets this to 0 and
    * pendingArgument to null.
    */
   private int pendingAction = 0;
   private Object pendingArgument = null;
   private AssetListener listener = null;
   private com.badlogic.gdx.pay.PurchaseManager storeHandler;

   public PurchaseManager(AssetListener listener) {
      this.listener = listener;
      // Taken before the hasManager check, so it may be null; purchase and restore requests reach
      // the store only while it is non-null.
      this.storeHandler = com.badlogic.gdx.pay.PurchaseSystem.getManager();
      if (com.badlogic.gdx.pay.PurchaseSystem.hasManager()) {
         this.purchaseManager = new com.badlogic.gdx.pay.PurchaseManagerConfig();
         this.purchaseManager.addStoreParam("GooglePlay", "YOUR_GOOGLE_PLAY_PUBLIC_KEY");
         // These labels also serve as store product identifiers: they become the offer identifiers
         // below and are compared with transaction identifiers in findProduct.
         skip3Product.label = "skip_3";
         skip10Product.label = "skip_10";
         skip20Product.label = "skip_20";
         rewind50Product.label = "rewind_50";
         rewind130Product.label = "rewind_130";
         rewind300Product.label = "rewind_300";
         armorPlatingProduct.label = "armor_plating";
         discProduct.label = "disc";
         revealStoryProduct.label = "reveal_story";
         removeAdsProduct.label = "remove_ads";
         // The six skip and rewind items are registered as consumables; armor plating, disc,
         // reveal story and remove ads below are registered as entitlements.
         this.purchaseManager.addOffer(new com.badlogic.gdx.pay.Offer().setType(com.badlogic.gdx.pay.OfferType.CONSUMABLE).setIdentifier(skip3Product.label));
         this.purchaseManager.addOffer(new com.badlogic.gdx.pay.Offer().setType(com.badlogic.gdx.pay.OfferType.CONSUMABLE).setIdentifier(skip10Product.label));
         this.purchaseManager.addOffer(new com.badlogic.gdx.pay.Offer().setType(com.badlogic.gdx.pay.OfferType.CONSUMABLE).setIdentifier(skip20Product.label));
         this.purchaseManager.addOffer(new com.badlogic.gdx.pay.Offer().setType(com.badlogic.gdx.pay.OfferType.CONSUMABLE).setIdentifier(rewind50Product.label));
         this.purchaseManager.addOffer(new com.badlogic.gdx.pay.Offer().setType(com.badlogic.gdx.pay.OfferType.CONSUMABLE).setIdentifier(rewind130Product.label));
         this.purchaseManager.addOffer(new com.badlogic.gdx.pay.Offer().setType(com.badlogic.gdx.pay.OfferType.CONSUMABLE).setIdentifier(rewind300Product.label));
         this.purchaseManager.addOffer(new com.badlogic.gdx.pay.Offer().setType(com.badlogic.gdx.pay.OfferType.ENTITLEMENT).setIdentifier(armorPlatingProduct.label));
         this.purchaseManager.addOffer(new com.badlogic.gdx.pay.Offer().setType(com.badlogic.gdx.pay.OfferType.ENTITLEMENT).setIdentifier(discProduct.label));
         this.purchaseManager.addOffer(new com.badlogic.gdx.pay.Offer().setType(com.badlogic.gdx.pay.OfferType.ENTITLEMENT).setIdentifier(revealStoryProduct.label));
         this.purchaseManager.addOffer(new com.badlogic.gdx.pay.Offer().setType(com.badlogic.gdx.pay.OfferType.ENTITLEMENT).setIdentifier(removeAdsProduct.label));
         this.installManager();
      }
   }

   /**
    * Linear scan that skips null entries and entries without a label. It returns the first entry
    * whose label equals the argument, or null when nothing matches, for example an identifier the
    * game does not know.
    */
   private static AssetEntry findProduct(String label) {
      Iterator it = productList.iterator();

      AssetEntry product;
      do {
         if (!it.hasNext()) {
            return null;
         }

         product = (AssetEntry)it.next();
      } while (product == null || product.label == null || !product.label.equals(label));

      return product;
   }

   /**
    * Installs this observer with the pending config and then drops the config. The constructor's
    * call does the install, and later calls from requestPurchase, restorePurchases and
    * handleInstall do nothing. It returns true in both cases.
    */
   private boolean installManager() {
      if (this.purchaseManager != null) {
         com.badlogic.gdx.pay.PurchaseSystem.install(this, this.purchaseManager);
         this.purchaseManager = null;
      }

      return true;
   }

   // Runs a deferred action: 1 purchase, 2 restore, 3 install with the stored data.
   @Override
   public final void handleInstall() {
      if (this.pendingAction != 0) {
         if (this.pendingAction == 1) {
            this.requestPurchase((AssetEntry)this.pendingArgument);
         } else if (this.pendingAction == 2) {
            this.restorePurchases();
         } else if (this.pendingAction == 3) {
            // The argument is cast to String, so action 3 needs a String argument, just as action
            // 1 needs an AssetEntry.
            String rawData = (String)this.pendingArgument;
            this.installManager();
            if (this.storeHandler != null) {
               com.badlogic.gdx.pay.PurchaseSystem.getInformation(rawData);
            }
         }

         this.pendingAction = 0;
         this.pendingArgument = null;
      }
   }

   @Override
   public final void handlePurchase(com.badlogic.gdx.pay.Transaction transaction) {
      // The transaction identifier is the offer identifier, which is the product label set in the
      // constructor.
      AssetEntry p = findProduct(transaction.getIdentifier());
      if (p != null) {
         // The entry is updated before analytics and the listener run, so onEntry sees it in its
         // new state.
         p.unload();
         if (GameData.analytics != null) {
            GameData.analytics.purchaseConfirmed(p.label);
         }

         if (this.listener != null) {
            this.listener.onEntry(p);
         }
      }
   }

   public final void requestPurchase(AssetEntry product) {
      this.installManager();
      if (GameData.analytics != null) {
         // Analytics gets product.key, while the store request uses product.label; the start is
         // recorded even when there is no store handler.
         GameData.analytics.purchaseStarted(product.key);
      }

      if (this.storeHandler != null) {
         com.badlogic.gdx.pay.PurchaseSystem.purchase(product.label);
      }
   }

   @Override
   public final void handleRestore(com.badlogic.gdx.pay.Transaction[] transactions) {
      for (int i = 0; i < transactions.length; i++) {
         com.badlogic.gdx.pay.Transaction transaction = transactions[i];
         // A transaction with a reversal time has been reversed by the store and grants nothing.
         boolean refunded = transaction.getReversalTime() != null;
         if (!refunded) {
            AssetEntry product = findProduct(transaction.getIdentifier());
            // Only entries whose isLoaded is false are granted and reported to the listener; all
            // others are left unchanged.
            if (product != null && !product.isLoaded()) {
               product.unload();
               if (this.listener != null) {
                  this.listener.onEntry(product);
               }
            }
         }
      }
   }

   public final void restorePurchases() {
      this.installManager();
      if (this.storeHandler != null) {
         com.badlogic.gdx.pay.PurchaseSystem.purchaseRestore();
      }
   }

   // Failures and cancellations grant nothing; they are only logged.
   @Override
   public final void handleInstallError(Throwable e) {
      Gdx.app.error("PurchaseManager", "store install failed", e);
   }

   @Override
   public final void handlePurchaseError(Throwable e) {
      Gdx.app.error("PurchaseManager", "purchase failed", e);
   }

   @Override
   public final void handlePurchaseCanceled() {
      Gdx.app.log("PurchaseManager", "purchase canceled");
   }

   @Override
   public final void handleRestoreError(Throwable e) {
      Gdx.app.error("PurchaseManager", "restore failed", e);
   }
}
