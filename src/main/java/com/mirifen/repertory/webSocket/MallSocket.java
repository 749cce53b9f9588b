/*
 * Accepts WebSocket connections and sorts each one by its request URI into a start-group set or a
 * join-group set. A single background thread sends a fresh groupon list every 10 seconds, fetched
 * through GlobalLogics.getRedPackets(), to each open start-group connection. The first text
 * message on any connection starts that thread. destroy stops it by interrupting it and resets the
 * flag, so a later message can start it again.
 */
package com.mirifen.repertory.webSocket;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.common.GlobalLogics;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketServlet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MallSocket extends WebSocketServlet{
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    private String urlArg1;
    /**
     * Copy-on-write sets let the push loop iterate over a snapshot while onOpen and onClose add or
     * remove connections from other threads.
     */
    private final Set<MyWebSocket> _membersStartGroup = new CopyOnWriteArraySet<MyWebSocket>();
    private final Set<MyWebSocket> _membersJoinGroup = new CopyOnWriteArraySet<MyWebSocket>();
    /**
     * Set to true by the first sendMessage and back to false by destroy, so at most one push
     * thread is started between resets.
     */
    private final AtomicBoolean pushStarted = new AtomicBoolean(false);
    /**
     * volatile so that destroy, running on another thread, sees the thread stored by sendMessage.
     */
    private volatile Thread pushThread;



    @Override
    public WebSocket doWebSocketConnect(HttpServletRequest httpServletRequest, String protocol) {
        urlArg1 = httpServletRequest.getRequestURI();
        MyWebSocket socket = new MyWebSocket();
        // Each connection keeps its own copy of the URI, which onOpen and onClose compare with
        // /startGroupon and /joinGroupon; any other URI joins neither set.
        socket.urlArg1 = httpServletRequest.getRequestURI();
        return socket;
    }

    @Override
    public void destroy() {
        // Copies the field before the null check so the interrupt hits the thread that was read;
        // the interrupt ends the push loop through the InterruptedException thrown by sleep.
        Thread t = pushThread;
        if (t != null) {
            t.interrupt();
        }
        pushThread = null;
        pushStarted.set(false);
        super.destroy();
    }

    public class MyWebSocket implements WebSocket.OnTextMessage {
        private Connection conn;
        private String urlArg1;

        @Override
        public void onClose(int closeCode, String reason) {
            if("/startGroupon".equals(urlArg1)){
                _membersStartGroup.remove(this);
            }else  if("/joinGroupon".equals(urlArg1)){
                _membersJoinGroup.remove(this);
            }
        }

        @Override
        public void onOpen(Connection conn) {
            this.conn = conn;
            if("/startGroupon".equals(urlArg1)){
                _membersStartGroup.add(this);
            }else  if("/joinGroupon".equals(urlArg1)){
                _membersJoinGroup.add(this);
            }
        }

        @Override
        public void onMessage(String data) {
            // Any text, whatever it contains, only tries to start the shared push thread; the data
            // itself is never used.
            sendMessage();

        }

        public Connection getConn() {
            return conn;
        }

        public void setConn(Connection conn) {
            this.conn = conn;
        }

        public void sendMessage(){
            // Only the caller that flips the flag from false to true gets true, so repeated or
            // concurrent messages never start a second thread.
            boolean startSend = pushStarted.compareAndSet(false, true);

            if(startSend){
                startSend = false ;
                // 每 10 秒向所有开团连接推送一次团购列表
                Thread thread = new Thread(){
                    @Override
                    public void run() {
                        try {
                            logger.info("开始推送消息:");
                            int i = 0 ;
                            while (true){
                                sleep(10000);
                                for(MyWebSocket s:_membersStartGroup){
                                    try {
                                        // The list is fetched again for each connection on each
                                        // pass; startTime holds an SQL expression, for example a
                                        // groupon time of 24 gives DATE_ADD(now(),interval -24
                                        // HOUR).
                                        String data = GlobalLogics.getRedPackets().getGrouponListByTimestamp(Record.of("startTime"," DATE_ADD(now(),interval -"+GlobalLogics.getRedPackets().getGrouponTime()+" HOUR)  "));
                                        // Connections whose conn is still null or already closed
                                        // are skipped for this pass but stay in the set until
                                        // onClose removes them.
                                        if (s.getConn()!=null&&s.getConn().isOpen()){
                                            s.getConn().sendMessage(data);
                                            logger.info("消息已推送："+data);
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };
                pushThread = thread;
                thread.start();

            }


        }
    }
}
