/*
 * Thread subclass with no members, so it only runs Thread's own behaviour.
 */
package com.tutk.kalay.tpns;

public class ThreadTPNS extends Thread {
}
