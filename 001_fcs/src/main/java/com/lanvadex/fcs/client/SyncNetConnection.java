package com.lanvadex.fcs.client;

import com.lanvadex.fcs.common.OnResultHandler;
import com.lanvadex.fcs.common.OnStatusHandler;
import com.lanvadex.fcs.common.StatusInfo;

/**
 * <code>SyncNetConnection</code> provides an alternate synchronous interface
 * for <code>NetConnection</code> interactions
 */

public class SyncNetConnection extends NetConnection {
    /**
     * create a <code>SyncNetConnection</code> instance
     */

    public SyncNetConnection() {
        super();
    }

    /**
     * create a <code>SyncNetConnection</code> instance
     *
     * @param hostName the name of the FCS to which we should connect
     */

    public SyncNetConnection(String hostName) {
        super(hostName);
    }

    /**
     * the <code>WaitException</code> thrown to the caller of connect or call
     * methods as a consequence of an error or illegal operation involving the
     * <code>SyncNetConnection</code>
     */

    public class WaitException extends Exception {
        /** the <code>StatusInfo</code> if any associated with this exception */
        public StatusInfo statusInfo = null;

        /**
         * create a <code>WaitException</code> instance
         */

        public WaitException() {
            super();
        }

        /**
         * create a <code>WaitException</code> instance
         *
         * @param cause     the causative Throwable
         */

        public WaitException(Throwable cause) {
            super(cause);
        }

        /**
         * create a <code>WaitException</code> instance
         *
         * @param info StatusInfo object that caused this exception
         */

        public WaitException(StatusInfo info) {
            super(info.toString());
            statusInfo = info;
        }
    }

    public long connectTimeout = 20000L; // default 20 seconds

    /**
     * get the current connect timeout value
     *
     * @return the current connect time out value in milliseconds
     */

    public final long getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * set the current connect timeout value
     *
     * @param timeout the desired connect timeout value in milliseconds
     */

    public final void setConnectTimeout(long timeout) {
        connectTimeout = timeout;
    }

    public long callTimeout = 10000L; // default 10 seconds

    /**
     * get the current call timeout value
     *
     * @return the current call timeout value in milliseconds
     */

    public final long getCallTimeout() {
        return callTimeout;
    }

    /**
     * set the current call timeout value
     *
     * @param timeout the desired call timeout value in milliseconds
     */

    public final void setCallTimeout(long timeout) {
        callTimeout = timeout;
    }

    /**
     * class OnStatus
     *
     * <code>OnStatus</code> implements the <code>OnStatusHandler</code>
     * interface in a way which allows the caller to wait for the next call to
     * onStatus()
     */

    public class OnStatus implements OnStatusHandler {
        /** the status information object returned with the call to onStatus() */
        public StatusInfo statusInfo;

        public boolean fired = false;

        public final synchronized void onStatus(StatusInfo info) {
            if (fired)
                return;
            fired = true;
            statusInfo = info;
            notify();
        }
    }

    /**
     * <code>OnResult</code> implements the <code>onResult</code> handler in a
     * way which allows the caller to wait for the next call to onResult()
     */

    public class OnResult implements OnResultHandler {
        /** the result object returned with a call to onResult() */
        public Object result;

        public StatusInfo statusInfo;

        public boolean fired = false;

        public OnResult() {
            result = null;
            statusInfo = null;
        }

        public final synchronized void onStatus(StatusInfo info) {
            if (fired)
                return;
            fired = true;
            statusInfo = info;
            notify();
        }

        public final synchronized void onResult(Object o) {
            if (fired)
                return;
            fired = true;
            result = o;
            statusInfo = null;
            notify();
        }
    }

    /**
     * establishes a connection and waits for up to timeoutMilliseconds
     * to obtain a status indication
     *
     * @param url               Path to String to be used as the RTMP server url.
     * @param args              Array of Objects to be used as additional parameters provided to the server .
     * @param timeoutMilliseconds maximum length of time we want the call to block
     * @throws WaitException if we don't get a successful status
     */

    public final synchronized void connectWait(String url, Object[] args, long timeoutMilliseconds)
            throws WaitException {
        OnStatus onStatus = new OnStatus();
        onStatus.statusInfo = new StatusInfo(NetConnection.decodeString(""),
                                             NetConnection.decodeString(""), NetConnection.decodeString(""), null);
        synchronized (onStatus) {
            try {
                registerSink(onStatus);

                super.connect(url, args);

                if (!onStatus.fired)
                    onStatus.wait(timeoutMilliseconds);
            } catch (InterruptedException e) {
                throw new WaitException(e);
            } finally {
                unregisterSink(onStatus);
            }
            if (!onStatus.statusInfo.getCode()
                    .equals(NetConnection.decodeString("")))
                throw new WaitException(onStatus.statusInfo);
        }
    }

    /**
     * issues a request to call the specified remote procedure and waits for it to
     * return or for timeoutMilliseconds to elapse
     *
     * @param  method           Function name to be called on the FMS server
     * @param  args             Parameter array for the remote call
     * @param  timeoutMilliseconds maximum amount of time we want to wait
     * @throws WaitException if we don't get a successful status
     * @return                  Object representing the result of the RPC
     */

    public final Object callWait(String method, Object[] args, long timeoutMilliseconds)
            throws WaitException {
        OnResult onResult = new OnResult();
        onResult.statusInfo = new StatusInfo(NetConnection.decodeString(""),
                NetConnection.decodeString(""), NetConnection.decodeString(""), null);
        synchronized (onResult) {
            try {
                super.call(method, onResult, args);
                onResult.wait(timeoutMilliseconds);
            } catch (InterruptedException e) {
                throw new WaitException(e);
            } finally {
                unregisterSink(onResult);
            }
            if (onResult.statusInfo != null)
                throw new WaitException(onResult.statusInfo);
            return onResult.result;
        }
    }

    /**
     * establishes a connection and waits for up to connectTimeout milliseconds
     * to obtain a status indication
     *
     * @param  url Path to String to be used as the RTMP server url
     * @throws WaitException on timeout or error status received from connect
     */

    public final void connectWait(String url) throws WaitException {
        connectWait(url, new Object[0]);
    }

    /**
     * establishes a connection and waits for up to connectTimeout milliseconds
     * to obtain a status indication
     *
     * @param  url Path to String to be used as the RTMP server url
     * @param  p1  the first argument
     * @throws WaitException on timeout or error status received from connect
     */

    public final void connectWait(String url, Object p1) throws WaitException {
        connectWait(url, new Object[] { p1 });
    }

    /**
     * establishes a connection and waits for up to connectTimeout milliseconds
     * to obtain a status indication
     *
     * @param  url Path to String to be used as the RTMP server url
     * @param  p1  first argument
     * @param  p2  second argument
     * @throws WaitException on timeout or error status received from connect
     */

    public final void connectWait(String url, Object p1, Object p2) throws WaitException {
        connectWait(url, new Object[] { p1, p2 });
    }

    /**
     * establishes a connection and waits for up to connectTimeout milliseconds
     * to obtain a status indication
     *
     * @param  url Path to String to be used as the RTMP server url
     * @param  p1  first argument
     * @param  p2  second argument
     * @param  p3  third argument
     * @throws WaitException on timeout or error status received from connect
     */

    public final void connectWait(String url, Object p1, Object p2, Object p3) throws WaitException {
        connectWait(url, new Object[] { p1, p2, p3 });
    }

    /**
     * establishes a connection and waits for up to connectTimeout milliseconds
     * to obtain a status indication
     *
     * @param  url  Path to String to be used as the RTMP server url
     * @param  args Parameter array for the connection
     * @throws WaitException on timeout or error status received from connect
     */

    public final void connectWait(String url, Object[] args) throws WaitException {
        connectWait(url, args, connectTimeout);
    }

    /**
     * establishes a remote procedure call and waits for up to callTimeout milliseconds
     * to obtain a status indication
     *
     * @param  method          Function name to be called on the FMS server
     * @throws WaitException on timeout or error status received from call
     * @return                  Object representing the result of the RPC
     */

    public final Object callWait(String method) throws WaitException {
        return callWait(method, new Object[0]);
    }

    /**
     * establishes a remote procedure call and waits for up to callTimeout milliseconds
     * to obtain a status indication
     *
     * @param  method          Function name to be called on the FMS server
     * @param  p1  the first argument
     * @throws WaitException on timeout or error status received from call
     * @return                  Object representing the result of the RPC
     */

    public final Object callWait(String method, Object p1) throws WaitException {
        return callWait(method, new Object[] { p1 });
    }

    /**
     * establishes a remote procedure call and waits for up to callTimeout milliseconds
     * to obtain a status indication
     *
     * @param  method          Function name to be called on the FMS server
     * @param  p1  first argument
     * @param  p2  second argument
     * @throws WaitException on timeout or error status received from call
     * @return                  Object representing the result of the RPC
     */

    public final Object callWait(String method, Object p1, Object p2) throws WaitException {
        return callWait(method, new Object[] { p1, p2 });
    }

    /**
     * establishes a remote procedure call and waits for up to callTimeout milliseconds
     * to obtain a status indication
     *
     * @param  method          Function name to be called on the FMS server
     * @param  p1  first argument
     * @param  p2  second argument
     * @param  p3  third argument
     * @throws WaitException on timeout or error status received from call
     * @return                  Object representing the result of the RPC
     */

    public final Object callWait(String method, Object p1, Object p2, Object p3) throws WaitException {
        return callWait(method, new Object[] { p1, p2, p3 });
    }

    /**
     * establishes a remote procedure call and waits for up to callTimeout milliseconds
     * to obtain a status indication
     *
     * @param  method          Function name to be called on the FMS server
     * @param  args  Parameter array for the remote call
     * @throws WaitException on timeout or error status received from call
     * @return                  Object representing the result of the RPC
     */

    public final Object callWait(String method, Object[] args) throws WaitException {
        return callWait(method, args, callTimeout);
    }

}
