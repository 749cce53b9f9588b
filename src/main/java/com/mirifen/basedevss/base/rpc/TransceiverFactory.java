/*
 * Abstract source of Avro IPC transceivers, chosen per interface class.
 */
package com.mirifen.basedevss.base.rpc;

import org.apache.avro.ipc.Transceiver;

public abstract class TransceiverFactory {
	public abstract Transceiver getTransceiver(Class intf);
}
