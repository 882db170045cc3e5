/*
 * Tests KinectClient against a loopback ServerSocket that plays the sensor server's role. Before
 * each test, the client connects, the socket is accepted, and a handshake line is written, as the
 * stub server does. Tests write protocol lines through `out`, then poll the client's getters until
 * the expected values appear. One test calls the static build parser directly, with no socket.
 * After each test, the peer, the server and the client are closed.
 */
package talbevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class KinectClientTest {

	private ServerSocket server;
	private Socket peer;
	private PrintWriter out;
	private KinectClient client;

	@Before
	public void connect() throws Exception {
		// Port 0 lets the system pick a free port. Backlog 1 lets the client's connect complete
		// before accept is called on the next lines.
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		client = KinectClient.connect("localhost", server.getLocalPort());
		peer = server.accept();
		out = new PrintWriter(peer.getOutputStream(), true);
		out.println("handshake");
	}

	@After
	public void close() throws Exception {
		peer.close();
		server.close();
		client.shutdown();
	}

	@Test
	public void usersAndJointsComeFromTheFrameSent() throws Exception {
		// Before any frame, the client is expected to hold two users, each with id 0 and every
		// joint zero.
		KinectUser[] before = client.getUsers();
		assertEquals(2, before.length);
		for(KinectUser user : before) {
			assertEquals(0, user.id);
			assertJointsZero(user);
		}

		send("<Begin>", "<User> 3", "<Head> 0.5 1.5 2.5 10 20", "<HandLeft> -1.25 0.75 3 100 200",
				"<User> 8", "<FootRight> 0.25 -0.5 1 30 40", "<End>");
		// The reading runs apart from this thread, so the test polls until the second user's id
		// shows that the whole frame landed.
		await(() -> client.getUser(1).id == 8);

		KinectUser[] users = client.getUsers();
		assertEquals(3, users[0].id);
		assertJoint(users[0].Head, 0.5f, 1.5f, 2.5f, 10, 20);
		assertJoint(users[0].HandLeft, -1.25f, 0.75f, 3f, 100, 200);
		assertJoint(users[1].FootRight, 0.25f, -0.5f, 1f, 30, 40);
		// getUser(0) must give the same data as getUsers()[0].
		assertJoint(client.getUser(0).HandLeft, -1.25f, 0.75f, 3f, 100, 200);
	}

	@Test
	public void latestCompleteFrameWinsAndStaysAfterTheServerCloses() throws Exception {
		// The third frame has no <End>, so it is incomplete and must never replace the second.
		send("<Begin>", "<User> 1", "<HandLeft> 1 1 1 1 1", "<End>",
				"<Begin>", "<User> 2", "<HandLeft> 2 2 2 2 2", "<End>",
				"<Begin>", "<User> 3", "<HandLeft> 3 3 3 3 3");
		peer.close();
		await(() -> client.getUser(0).id == 2);
		// Gives any late update from the unfinished frame time to show up before the check.
		Thread.sleep(300);

		KinectUser user = client.getUser(0);
		assertEquals(2, user.id);
		assertJoint(user.HandLeft, 2, 2, 2, 2, 2);
	}

	@Test(timeout = 3000)
	public void shutdownReturnsWhileTheServerIsSilent() {
		// @After calls shutdown again afterwards, so a second shutdown must not hang either.
		client.shutdown();
	}

	@Test
	public void buildSkipsBadLinesAndKeepsEarlierValues() {
		// Trace: "abc" is not a number, so user 0 keeps id 0. The 1 2 3 4 5 joint sticks, while
		// the four-field line and the "x" line are skipped. "<User> 5" moves on to user 1, and the
		// unknown Nose joint leaves it all zero.
		KinectUser[] users = KinectClient.build(new LinkedList<String>(Arrays.asList(
				"<User> abc",
				"<HandLeft> 1 2 3 4 5",
				"<HandLeft> 9 9 9 9",
				"<HandLeft> 9 9 9 9 x",
				"<User> 5",
				"<Nose> 7 7 7 7 7")));

		assertEquals(0, users[0].id);
		assertJoint(users[0].HandLeft, 1, 2, 3, 4, 5);
		assertEquals(5, users[1].id);
		assertJointsZero(users[1]);
	}

	private void send(String... lines) {
		for(String line : lines) {
			out.println(line);
		}
	}

	/**
	 * Polls every 10 ms and fails with "timed out" after 5 s.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while(!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	private static void assertJoint(KinectJoint joint, float x, float y, float z, int sx, int sy) {
		// A delta of 0 demands exact equality, which works because the test values, such as 0.5 or
		// -1.25, are exact in float.
		assertEquals(x, joint.x, 0f);
		assertEquals(y, joint.y, 0f);
		assertEquals(z, joint.z, 0f);
		assertEquals(sx, joint.sx);
		assertEquals(sy, joint.sy);
	}

	private static void assertJointsZero(KinectUser user) {
		// Reflection covers every public KinectJoint field, so joints added later are checked
		// without editing this method.
		for(Field field : KinectUser.class.getFields()) {
			if(field.getType() == KinectJoint.class) {
				try {
					assertJoint((KinectJoint) field.get(user), 0, 0, 0, 0, 0);
				} catch(IllegalAccessException e) {
					throw new AssertionError(e);
				}
			}
		}
	}
}
