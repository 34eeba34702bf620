package manito.eft.opi.messages;
// Stand-in for the EFTLink client library's manito.eft.opi.messages.OPIMessageListener: told of the connections and
// requests that the EFTLink server makes on channel 1.

import java.net.Socket;

public interface OPIMessageListener {

    void connected(Socket argSocket);

    void disconnected(Socket argSocket);

    void messageReceived(OPISession argSession);
}
