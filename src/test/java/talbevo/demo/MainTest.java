/*
 * Runs the demo's main against a loopback server while stdin and stdout are replaced by pipes,
 * then sends one frame. It waits for the user-0 left-hand line to be printed, types q, and expects
 * the client to have closed its connection.
 */
package talbevo.demo;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class MainTest {

	@Test(timeout = 10000)
	public void printsUserZeroLeftHandUntilQ() throws Exception {
		InputStream stdin = System.in;
		PrintStream stdout = System.out;
		PipedOutputStream keys = new PipedOutputStream();
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try(ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// A piped stdin lets the test type q only after the output has appeared.
			System.setIn(new PipedInputStream(keys));
			System.setOut(new PrintStream(printed, true));

			// main blocks until q, so it runs on its own thread.
			Thread demo = new Thread(() -> Main.main(new String[] { "localhost", "" + server.getLocalPort() }));
			demo.start();
			Socket peer = server.accept();
			PrintWriter out = new PrintWriter(peer.getOutputStream(), true);
			// One println with embedded newlines sends the handshake and then one complete frame.
			out.println("handshake\n<Begin>\n<User> 1\n<HandLeft> 0.5 -0.25 1.75 10 20\n<End>");

			// %f prints six decimals, for example 0.500000 -0.250000 1.750000.
			String expected = String.format("User0 HandLeft: %f %f %f", 0.5f, -0.25f, 1.75f);
			// Only the 10 s test timeout bounds this wait.
			while(!printed.toString().contains(expected)) {
				Thread.sleep(10);
			}
			keys.write("q\n".getBytes());
			keys.flush();
			demo.join();
			// the demo's receive thread shuts the client down, which closes the connection
			assertEquals(-1, peer.getInputStream().read());
		} finally {
			System.setIn(stdin);
			System.setOut(stdout);
		}
	}
}
