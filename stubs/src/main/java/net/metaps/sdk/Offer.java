// Stand-in for the Metaps offer-wall SDK (net.metaps.sdk.Offer). Here no offer is ever completed.
package net.metaps.sdk;

public class Offer {
}
