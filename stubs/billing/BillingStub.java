/*
 * Billing stand-in: a small HTTP server in place of the operator's billing address that
 * app.game.ActivationClient posts its order form to (sender, cpId, cpServiceId, channelId). It
 * takes any POST and always answers unpaid: "hRet=1", then "status=115" ("you have not ordered
 * this service yet", one of the refusal statuses ActivationClient knows), each line ended by "\r\n"
 * as parseStatus reads it. It never answers paid: the game's activation can not pass through it.
 *
 * Start (JDK 11 or later, no build needed; default port 8139, on 127.0.0.1 only):
 *     java stubs/billing/BillingStub.java [port]
 * and start the game with -Dbilling.url=http://127.0.0.1:8139/bizcontrol/OrderSingleGame.
 */

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class BillingStub {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8139;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream form = new ByteArrayOutputStream();
            in.transferTo(form);
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + form + " -> status=115");
            byte[] body = "hRet=1\r\nstatus=115\r\n".getBytes("US-ASCII");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("billing stand-in on http://127.0.0.1:" + port + "/ (always unpaid, status=115)");
    }
}
