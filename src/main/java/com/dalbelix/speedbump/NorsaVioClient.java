/*
 * Queues outgoing messages and sends them from its own thread through a NorsaVioUdpConnector, and
 * passes the connector's callbacks on to SpeedBumpService. SendMessage appends to messageQue and
 * notifies. run waits on the queue, takes the head, and hands it to the connector outside the
 * lock. start launches the thread and then the connector; stop stops the connector, clears
 * clientActive and interrupts the thread. Connection states from the connector are mapped to four
 * client states, and the service hears only about changes.
 */
package com.dalbelix.speedbump;

import android.net.NetworkInfo;

import com.norsavio.messages.NorsaVioMessage;
import com.norsavio.messages.UnitIdentifier;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.LinkedList;

public class NorsaVioClient implements Runnable {
    private static String TAG = "SDClient";
    
    /**
     * Volatile so that the sending thread sees the write made by stop without holding a lock.
     */
    private volatile boolean clientActive = true;
    private SpeedBumpService sdService = null;
    private NorsaVioUdpConnector sdUdpConnector = null;
    private Thread myThread = null;
    /**
     * Starting as not registered means a first report of a not-registered channel causes no
     * onClientStateChange call.
     */
    private int clientState = SD_CLIENT_STATE_NOT_REGISTERED;
	
    public static final int SD_CLIENT_STATE_NOT_REGISTERED = 0;
    public static final int SD_CLIENT_STATE_IDLE = 1;
    public static final int SD_CLIENT_STATE_ACTIVE = 2;
    public static final int SD_CLIENT_STATE_REGISTERATION_FAILED = 3;

    /**
     * Shared by callers of SendMessage and the run thread. Every access synchronizes on the list,
     * which is also the monitor used for wait and notify.
     */
    protected LinkedList<NorsaVioMessage> messageQue =
    new LinkedList<NorsaVioMessage>();

    public NorsaVioClient(SpeedBumpService sdService,
                            InetSocketAddress serverAddress,
                            UnitIdentifier unitId)
    throws IOException {
        this.sdService = sdService;
        this.sdUdpConnector =
        new NorsaVioUdpConnector(this, unitId, serverAddress);
    }

    public void SendMessage(NorsaVioMessage message) {
        synchronized (messageQue) {
            try {
                messageQue.add(message);
                // Wakes the run thread if it is waiting for an empty queue to fill.
                messageQue.notify();
            }
            catch (java.lang.UnsupportedOperationException e) {
                SBLogger.logDebug(TAG, "SendMessage", e);
            }
            catch (java.lang.IllegalArgumentException e) {
                SBLogger.logDebug(TAG, "SendMessage", e);
            }
        }
    }

    public void ReceiveMessage(NorsaVioMessage message) {
        sdService.ReceiveMessage(message);
    }

    public void NetworkStateChange(NetworkInfo.State state) {
		
        if (state == NetworkInfo.State.DISCONNECTED) {
            synchronized (messageQue) {
                try {
                    // On disconnection, pending messages are dropped rather than sent later. The
                    // connector is reset while the queue lock is still held.
                    messageQue.clear();
                    messageQue.notify();
                    this.sdUdpConnector.ResetConnector();
                }
                catch (NullPointerException e) {
                    SBLogger.logDebug(TAG, "NetworkStateChange", e);
                }
            }
        }
    }

    protected void onDeviceIdChanged(int deviceId) {
        try {
            // Device ID 0 reports status 0 and any other ID reports 1, which NorsaVioEvent names
            // notActivated and activated.
            if (deviceId == 0)
                sdService.applicationStatus(0);
            else
                sdService.applicationStatus(1);
        }
        catch (NullPointerException e) {
            SBLogger.logDebug(TAG, "onDeviceIdChanged", e);
        }
    }

    // Maps the connector's connection state onto the client state
    private void setClientState(int connectionState) {
        // A closed channel maps to not registered, registration failed or idle. Any other value
        // maps to active.
        if (connectionState == NorsaVioUdpConnector.SD_UDP_CHANNEL_CLOSED_NOT_REGISTERED)
            this.clientState = SD_CLIENT_STATE_NOT_REGISTERED;
        else if (connectionState == NorsaVioUdpConnector.SD_UDP_CHANNEL_CLOSED_REGISTRATION_FAILED)
            this.clientState = SD_CLIENT_STATE_REGISTERATION_FAILED;
        else if (connectionState == NorsaVioUdpConnector.SD_UDP_CHANNEL_CLOSED)
            this.clientState = SD_CLIENT_STATE_IDLE;
        else
            this.clientState = SD_CLIENT_STATE_ACTIVE;
    }

    protected void onConnectionStateChange(int connectionState) {
        try {
            // The previous state is captured before mapping so that only real changes are
            // reported. For example, two successive SD_UDP_CHANNEL_CLOSED reports leave the state
            // IDLE, and the service is told only once.
            int prevState = getClientState();
            setClientState(connectionState);
            if (prevState != this.getClientState())
                sdService.onClientStateChange(this.getClientState());
        }
        catch (NullPointerException e) {
            SBLogger.logDebug(TAG, "onConnectionStateChange", e);
        }
    }

    protected void onMessageSent(NorsaVioMessage m) {
        try {
            sdService.onMessageSent(m);
        }
        catch (NullPointerException e) {
            SBLogger.logDebug(TAG, "onMessageSent", e);
        }
    }

    public void start() {
        try {
            clientActive = true;
            myThread = new Thread(null, this, "NorsaVioClient");
            myThread.start();
            this.sdUdpConnector.start();
        }
        catch (IllegalStateException e) {
            SBLogger.logDebug(TAG, "start", e);
        }
    }

    public void stop() {
        try {
            this.sdUdpConnector.stop();
            clientActive = false;
            // clientActive is cleared before the interrupt, so when wait is interrupted the inner
            // loop sees false and stops waiting.
            myThread.interrupt();
        }
        catch (SecurityException e) {
            SBLogger.logDebug(TAG, "stop", e);
        }
        catch (NullPointerException e) {
            SBLogger.logDebug(TAG, "stop", e);
        }
    }

    private int getClientState() {
        return this.clientState;
    }

    public void run() {
        while (clientActive) {
            try {
                NorsaVioMessage m = null;
                /* If no pending messages to send, wait for notification */
                synchronized (messageQue) {
                    // The loop re-checks the queue after every wake-up, so a notify that finds the
                    // queue still empty, such as after a disconnect clears it, just leads to
                    // another wait.
                    while (clientActive && messageQue.isEmpty()) {
                        try {
                            messageQue.wait();
                        }
                        catch (java.lang.InterruptedException e) {
                            SBLogger.logDebug(TAG, "procMsgQ", e);
                        }
                    }
                    // After stop, the queue can still be empty here, and LinkedList.remove(0) then
                    // throws IndexOutOfBoundsException. That exception is caught below, and the
                    // outer loop ends because clientActive is false.
                    m = messageQue.remove(0);
                }

                // A message taken just as stop runs is not sent, because clientActive is checked
                // again here.
                if (clientActive && (m != null)) {
                    this.sdUdpConnector.SendMessage(m);
                }
            }
            catch (IndexOutOfBoundsException e) {
                SBLogger.logDebug(TAG, "procMsgQ", e);
            }
        }
    }
}
