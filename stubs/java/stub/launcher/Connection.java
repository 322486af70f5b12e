// Stand-in host: the connection between a client install and a server. It carries only bytes (a channel id
// and the packet written by its codec), so every packet's write and read runs, and each end says which
// channels it receives, which is what canSend asks of the other end.
package stub.launcher;

import java.util.Set;
import java.util.function.BiConsumer;

public final class Connection {
    private final End clientEnd = new End();
    private final End serverEnd = new End();

    public Connection() {
        clientEnd.peer = serverEnd;
        serverEnd.peer = clientEnd;
    }

    public End clientEnd() {
        return clientEnd;
    }

    public End serverEnd() {
        return serverEnd;
    }

    public static final class End {
        private End peer;
        private Set<String> channels = Set.of();
        private BiConsumer<String, byte[]> receiver;
        private Runnable onClose;
        private boolean open = true;

        /** Starts receiving: the channels this end has receivers for, what it does with a packet and on close. */
        public void listen(Set<String> channels, BiConsumer<String, byte[]> receiver, Runnable onClose) {
            this.channels = channels;
            this.receiver = receiver;
            this.onClose = onClose;
        }

        public boolean peerReceives(String channel) {
            return open && peer.channels.contains(channel);
        }

        /**
         * Delivers at once on the caller's thread, unlike Minecraft's connection, which sends
         * through Netty and receives later.
         */
        public void send(String channel, byte[] bytes) {
            if (open && peer.receiver != null) {
                peer.receiver.accept(channel, bytes);
            }
        }

        public boolean isOpen() {
            return open;
        }

        /** Closes both ends; each end's close action runs once. */
        public void close() {
            if (!open) {
                return;
            }
            open = false;
            peer.open = false;
            for (End end : new End[] {this, peer}) {
                if (end.onClose != null) {
                    end.onClose.run();
                }
            }
        }
    }
}
