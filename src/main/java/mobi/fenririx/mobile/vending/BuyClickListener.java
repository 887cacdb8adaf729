/*
 * Callback through which a pack's buy button hands the chosen Group to the code that starts the
 * purchase.
 */
package mobi.fenririx.mobile.vending;

import mobi.fenririx.mobile.decorations.Group;

/**
 * Starts the purchase of a pack. The shop screens implement it, and PurchaseDetailsDialog calls it
 * from its buy button.
 */
public interface BuyClickListener {
	void buy(Group pack);
}
