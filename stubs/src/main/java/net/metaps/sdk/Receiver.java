// Stand-in for the Metaps offer-wall SDK (net.metaps.sdk.Receiver). Here it is never called: nothing is credited.
package net.metaps.sdk;

public interface Receiver {
	boolean retrieve(int amount, Offer offer);

	boolean finalizeOnError(Offer offer);
}
