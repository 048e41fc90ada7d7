/*
 * Wraps one DatagramSocket connected to a fixed server address and reports outcomes as int status
 * codes instead of exceptions. The socket opens lazily: SendDatagram calls openSocket while the
 * state is closed, and any send failure closes it so the next send reopens. ReceiveDatagram works
 * only on an open socket and reads into one buffer of dataSize bytes allocated in the constructor,
 * so a returned packet's bytes are overwritten by the next receive.
 */
package com.dalbelix.speedbump;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * Base for UDP clients connected to one server address. Each instance keeps its own socket and its
 * state.
 */
public abstract class DatagramClient {
    protected static final String TAG = "SBDGClient";
    
    protected static final int SD_UDP_SOCKET_OPENED = 1;
    protected static final int SD_UDP_SOCKET_CLOSED = 0;
    
    /**
     * Status codes returned by openSocket and SendDatagram; from SendDatagram, SOCKET_REQUEST_OK
     * means the packet was handed to the socket.
     */
    protected static final int SOCKET_REQUEST_OK = 0;
    protected static final int SOCKET_ALREADY_OPENED = 1;
    protected static final int SOCKET_NETWORK_UNREACHABLE = 2;
    protected static final int SOCKET_ERROR = 3;
    protected static final int SOCKET_SHUTDOWN = 4;
    
    /**
     * Tracked apart from datagramSocket: a failed open leaves it closed, and receive errors reset
     * it while also nulling the socket.
     */
    private int socketState = SD_UDP_SOCKET_CLOSED;
    protected SocketAddress serverAddress;
    protected DatagramSocket datagramSocket = null;
    private byte[] data = null;
    
    protected DatagramClient( SocketAddress serverAddress, int dataSize ) throws IOException {
	this.serverAddress = serverAddress;
	data = new byte[ dataSize ];
    }
    
    private void logDebug(String tag, String msg) {
	SBLogger.logDebug( tag, msg );
    }
    
    private void logDebug(String tag, String msg, Throwable t) {
	SBLogger.logDebug( tag, msg, t );
    }
    
    private void logInfo(String tag, String msg) {
	SBLogger.logInfo( tag, msg );
    }
    
    /**
     * When the state is open, returns SOCKET_ALREADY_OPENED and leaves the socket alone. Otherwise
     * it creates, connects and marks the socket open. A SocketException leaves the state closed
     * and returns SOCKET_NETWORK_UNREACHABLE if its message contains unreachable, else
     * SOCKET_ERROR.
     */
    protected int openSocket() {
	int socketRequestStatus = SOCKET_REQUEST_OK;
	logInfo( TAG, "openSocket (" + socketState + ")" );
	if(socketState != SD_UDP_SOCKET_OPENED) {
	    
	    try {
		datagramSocket = null;
		datagramSocket = new DatagramSocket();
		datagramSocket.connect( serverAddress );
		datagramSocket.setSoTimeout(0);	// no receive timeout
		socketState = SD_UDP_SOCKET_OPENED; 
	    } catch (SocketException e) {
		socketRequestStatus = SOCKET_ERROR;
		if( e.getMessage().contains("unreachable") ) {
		    socketRequestStatus = SOCKET_NETWORK_UNREACHABLE;
		    logDebug(TAG, e.getMessage());
		}
		else 
		    logDebug( TAG, "openSocket", e );
	    }
	} else {
	    socketRequestStatus = SOCKET_ALREADY_OPENED;
	}
	return socketRequestStatus;
    }
    
    /**
     * Disconnects and closes the socket and marks the state closed; the next openSocket creates a
     * new DatagramSocket.
     */
    protected void closeSocket() {
	logInfo( TAG, "closeSocket (" + socketState + ")" );
	if (datagramSocket != null) {
	    datagramSocket.disconnect();
	    datagramSocket.close();
	}
	socketState = SD_UDP_SOCKET_CLOSED;
    }
    
    /**
     * Example: with the state closed and openSocket returning SOCKET_NETWORK_UNREACHABLE, no send
     * is tried and 2 is returned. With the socket open, a send SocketException whose message
     * contains socket level returns SOCKET_SHUTDOWN (4).
     */
    public int SendDatagram(DatagramPacket packet) {
	logInfo( TAG, "sendDatagram (" + socketState + "," + packet.getLength() + " bytes)" );

	int ret = SOCKET_REQUEST_OK;
	
	if(socketState == SD_UDP_SOCKET_CLOSED) {
	    ret = openSocket( );
	}
	
	if( ret == SOCKET_REQUEST_OK ) {
	    try {
		datagramSocket.send( packet );
	    }
	    catch(SocketException e) {
		logDebug( TAG, "SocketException={" + e.getMessage() + "}" );
		ret = SOCKET_ERROR;
		// Closing first means every failure path leaves the state closed, so the next call
		// reopens.
		closeSocket();
		if( e.getMessage().contains("socket level") )
		    ret = SOCKET_SHUTDOWN;
		else if( e.getMessage().contains("unreachable") )
		    ret = SOCKET_NETWORK_UNREACHABLE;
	    }
	    catch(IOException e) {
		logDebug( TAG, "socketIOException={" + e.getMessage() + "}" );		
		ret = SOCKET_ERROR;
		closeSocket();
	    }
	    catch(IllegalArgumentException e) {
		logDebug( TAG, "IllegalArgumentException={" + e.getMessage() + "}");
		ret = SOCKET_ERROR;
		closeSocket();
	    }
	}
	return ret;
    }
    
    protected int DatagramSocketState() {
	return(socketState);
    }
    
    /**
     * Returns null in three cases. It returns null when the socket is not open, and when nothing
     * arrives within timeout milliseconds (0 waits without limit), which leaves the socket open.
     * It also returns null on any other error, which closes and nulls the socket.
     */
    protected DatagramPacket ReceiveDatagram(int timeout) {
	logInfo( TAG, "recvDatagram (" + socketState + "," + timeout + ")" );

	DatagramPacket receivePacket = null;
	if(socketState == SD_UDP_SOCKET_OPENED) {
	    try {
		datagramSocket.setSoTimeout(timeout);
		// Wraps the shared buffer, so its length caps the packet size; DatagramSocket truncates
		// longer datagrams to fit.
		receivePacket = new DatagramPacket(data, data.length); 
		datagramSocket.receive(receivePacket);
	    } catch(SocketTimeoutException ste) {
		receivePacket = null;
	    } catch (SocketException e) {
		logDebug( TAG, "recvDatagram", e );
		receivePacket = null;
		socketState = SD_UDP_SOCKET_CLOSED;
		datagramSocket.close();
		datagramSocket = null;
	    } catch (IOException e) {
		logDebug( TAG, "recvDatagram", e );
		receivePacket = null;
		socketState = SD_UDP_SOCKET_CLOSED;
		datagramSocket.close();
		datagramSocket = null;
	    }
	}
	
	if( receivePacket != null )
	    logInfo( TAG, "recvDatagram (" + socketState + "," +
		receivePacket.getLength() + " bytes)" );
	
	return(receivePacket);
    }

}
