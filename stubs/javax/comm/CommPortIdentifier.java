package javax.comm;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Java Communications API's CommPortIdentifier, with two ports: COM1, which has
 * the radio stand-in attached, and COM2, which has nothing attached. A port has one holder at a
 * time; ownership listeners hear when it is opened, closed, and asked for by another opener.
 */
public class CommPortIdentifier {
	/**
	 * Two fixed ports, unlike javax.comm, which lists the ports the machine has.
	 */
	private static final List<CommPortIdentifier> PORTS = Arrays.asList(
			new CommPortIdentifier("COM1", true), new CommPortIdentifier("COM2", false));

	private final String name;
	private final boolean radioAttached;
	private final List<CommPortOwnershipListener> listeners = new CopyOnWriteArrayList<CommPortOwnershipListener>();
	private StandInSerialPort holder;

	private CommPortIdentifier(String name, boolean radioAttached) {
		this.name = name;
		this.radioAttached = radioAttached;
	}

	/** The same identifier objects on every call. */
	public static Enumeration getPortIdentifiers() {
		return Collections.enumeration(PORTS);
	}

	public String getName() {
		return name;
	}

	public void addPortOwnershipListener(CommPortOwnershipListener listener) {
		listeners.add(listener);
	}

	public void removePortOwnershipListener(CommPortOwnershipListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Opens the port. While another holder has it, the listeners are asked to give it up, and the
	 * open waits up to timeout milliseconds for it to be closed.
	 */
	public CommPort open(String owner, int timeout) throws PortInUseException {
		if (isHeld()) {
			tell(CommPortOwnershipListener.PORT_OWNERSHIP_REQUESTED);
		}
		StandInSerialPort port;
		synchronized (this) {
			long end = System.currentTimeMillis() + timeout;
			while (holder != null) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					throw new PortInUseException();
				}
				try {
					wait(left);
				} catch (InterruptedException e) {
					throw new PortInUseException();
				}
			}
			holder = port = new StandInSerialPort(this, radioAttached);
		}
		tell(CommPortOwnershipListener.PORT_OWNED);
		return port;
	}

	private synchronized boolean isHeld() {
		return holder != null;
	}

	void released(StandInSerialPort port) {
		synchronized (this) {
			if (holder != port) {
				return;
			}
			holder = null;
			notifyAll();
		}
		tell(CommPortOwnershipListener.PORT_UNOWNED);
	}

	private void tell(int type) {
		for (CommPortOwnershipListener listener : listeners) {
			listener.ownershipChange(type);
		}
	}
}
