/*
 * Callback that receives one AssetEntry at a time.
 */
package fi.selverel.AlienExplorer;

public interface AssetListener {
	void onEntry(AssetEntry paramAssetEntry);
}
