/*
 * Stand-in for the offer-wall SDK's redeem listener: the common type of the two currency
 * listeners.
 */
package com.w3i.offerwall;

public interface W3iListener {
}
