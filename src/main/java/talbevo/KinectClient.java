package talbevo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.LinkedList;

/**
 * KinectClient
 * TCP client version of SDK 
 * */
public class KinectClient {

	//
	//
	// socket working variables
	private boolean running;
	private Socket socket;
	private Thread thread;
	private  LinkedList<String> data_block;

	//
	//
	/**
	 * KinectClient
	 * */
	public KinectClient() {
		running = true;
		data_block = new LinkedList<String>();
	}
	/**
	 * connect
	 * @param host
	 * @param port 
	 * @throws IOException 
	 * @throws UnknownHostException 
	 * @return {@link KinectClient}
	 * */
	public static KinectClient connect(
			String host, 
			int port) throws UnknownHostException, IOException {
		return connect(
				InetAddress.getByName(host), port);
	}
	/**
	 * connect
	 * @param address
	 * @param port
	 * @throws IOException
	 * @return {@link KinectClient}
	 * */
	public static KinectClient connect(
			InetAddress address,
			int port) throws IOException {

		final KinectClient client = new KinectClient();

		// opens connection
		client.socket = new Socket(address, port);

		// I/O thread
		client.thread = new Thread("KinectThread") {
			public void run() {
				client.recieve_func();
			}
		};

		// The thread starts only after socket is set, so recieve_func never sees a null socket.
		client.thread.start();
		return client;
	}
	/**
	 * shutdown
	 * stops receiving, closes the socket and waits for the I/O thread
	 * */
	public void shutdown() {
		// Closing before join lets the thread leave its blocking read; joining first would wait
		// until the server sent another line.
		running = false;
		
		try {
			socket.close();
		} catch(IOException e) { }

		try {
			this.thread.join();
		} catch(InterruptedException e) { }
	}
	/**
	 * getUsers
	 * @return {@link KinectUser}[]
	 * */
	public KinectUser[] getUsers() {

		KinectUser[] users = null;

		// Locks the client, as the receive thread does when it swaps data_block, so the latest
		// published frame is seen and is not replaced while it is read.
		synchronized(this) {
			// Before the first complete frame arrives the list is empty, so two users with all
			// joints at zero are returned.
			users = build(data_block);
		}

		return users;
	}
	/**
	 * getUser
	 * @param index
	 * @return {@link KinectUser}
	 * */
	public KinectUser getUser(int index) {
		// Index must be 0 or 1; anything else throws ArrayIndexOutOfBoundsException.
		return this.getUsers()[index];
	}
	/**
	 * recieve_func
	 * recieve socket procedure
	 * */
	private void recieve_func() {

		/** Connection establish (try~catch) */
		BufferedReader in = null;
		try {
			in = new BufferedReader(
					new InputStreamReader(
							socket.getInputStream()));
		}
		catch(IOException e) {
			/* failed open connection socket */
			return;
		}

		//
		//
		try {
			/* Hand shake */
			in.readLine();
		}
		catch(IOException e0) { }

		//
		//
		LinkedList<String> buffer = new LinkedList<String>();
		// running is not volatile, so this loop may not see shutdown's write; closing the socket
		// is what reliably stops it.
		while(this.running) {

			String line = null;

			/** read line from socket stream */
			try {
				// shutdown closes the socket, which makes this blocked read throw and ends the
				// thread.
				line = in.readLine();
			}
			catch(IOException e0) {
				/* failed to read from socket */
				return;
			}
			// A null line means the server closed the stream; the last published frame stays
			// readable.
			if(null == line) {
				/** Server has shutdown SDK */
				System.out.println("Server connection shutdown");
				break;
			}

			/** Packet Record */
			if(line.startsWith("<Begin>")) {
				/** read line = <Begin>, */
				buffer = new LinkedList<String>();						
			}
			else if(line.startsWith("<End>")) {
				/** read line = <End> */
				synchronized(this) {
					// Publishing swaps in the whole finished frame, so readers never see a
					// half-filled list; a frame with no closing <End> line is never published.
					this.data_block = buffer;
				}
			}
			else /* Data Stream */ {
				buffer.add(line);
			}
		}
	}
	static KinectUser[] build(final LinkedList<String> buffer) {
		// Always exactly two users; a third <User> line in one frame makes userIdx 2 and throws
		// ArrayIndexOutOfBoundsException.
		KinectUser users[] = new KinectUser[ 2 ];
		users[0] = new KinectUser();
		users[1] = new KinectUser();

		/** user index */
		int userIdx = -1;

		for(String line : buffer) {
			String words[] = line.split(" ");
			if(words[0].equals("<User>")) {
				// Joint lines before any <User> line leave userIdx at -1 and make users[-1] throw.
				++userIdx;

				int id = 0;
				try {
					// A "<User>" line with no id throws ArrayIndexOutOfBoundsException here, which
					// the NumberFormatException catch does not cover; an unparsable id leaves 0.
					id = Integer.parseInt(words[1]);
				}
				catch(NumberFormatException e) { }
				/* failed to read user id */

				users[userIdx].id = id;
				continue;
			}

			// Joint lines are name plus five numbers, e.g. "<Head> 0.1 0.5 2.0 320 240"; any other
			// word count is skipped.
			if(words.length != 6) {
				continue;
			}

			// string to float/int
			float x, y, z;
			int sx, sy;
			try  {
				/* points in real world */
				x  = Float.parseFloat(words[1]);
				y  = Float.parseFloat(words[2]);
				z  = Float.parseFloat(words[3]);

				/* points on image */
				sx = Integer.parseInt(words[4]);
				sy = Integer.parseInt(words[5]);
			}
			catch(NumberFormatException e) {
				// One malformed number drops the whole joint line, keeping the joint's previous
				// values.
				continue;
			}

			writeJoint(words[0], x, y, z, sx, sy, users[ userIdx ]);
		}

		return users;
	}
	static void writeJoint(String name, float x, float y, float z, int sx, int sy, KinectUser user) {

		// Unknown names fall through every branch and are ignored.
		if(name.equals("<Head>")) {
			writeVector(x, y, z, user.Head);
			writeScreen(sx, sy,  user.Head);
		}
		else if(name.equals("<ShoulderCenter>")) {
			writeVector(x, y, z, user.ShoulderCenter);
			writeScreen(sx, sy,  user.ShoulderCenter);
		}
		else if(name.equals("<ShoulderLeft>")) {
			writeVector(x, y, z, user.ShoulderLeft);
			writeScreen(sx, sy,  user.ShoulderLeft);
		}
		else if(name.equals("<ShoulderRight>")) {
			writeVector(x, y, z, user.ShoulderRight);
			writeScreen(sx, sy,  user.ShoulderRight);
		}
		else if(name.equals("<ElbowLeft>")) {
			writeVector(x, y, z, user.ElbowLeft);
			writeScreen(sx, sy,  user.ElbowLeft);
		}
		else if(name.equals("<ElbowRight>")) {
			writeVector(x, y, z, user.ElbowRight);
			writeScreen(sx, sy,  user.ElbowRight);
		}
		else if(name.equals("<WristLeft>")) {
			writeVector(x, y, z, user.WristLeft);
			writeScreen(sx, sy,  user.WristLeft);
		}
		else if(name.equals("<WristRight>")) {
			writeVector(x, y, z, user.WristRight);
			writeScreen(sx, sy,  user.WristRight);
		}
		else if(name.equals("<HandLeft>")) {
			writeVector(x, y, z, user.HandLeft);
			writeScreen(sx, sy,  user.HandLeft);
		}
		else if(name.equals("<HandRight>")) {
			writeVector(x, y, z, user.HandRight);
			writeScreen(sx, sy,  user.HandRight);
		}
		else if(name.equals("<Spine>")) {
			writeVector(x, y, z, user.Spine);
			writeScreen(sx, sy,  user.Spine);
		}
		else if(name.equals("<HipCenter>")) {
			writeVector(x, y, z, user.HipCenter);
			writeScreen(sx, sy,  user.HipCenter);
		}
		else if(name.equals("<HipLeft>")) {
			writeVector(x, y, z, user.HipLeft);
			writeScreen(sx, sy,  user.HipLeft);
		}
		else if(name.equals("<HipRight>")) {
			writeVector(x, y, z, user.HipRight);
			writeScreen(sx, sy,  user.HipRight);
		}
		else if(name.equals("<KneeLeft>")) {
			writeVector(x, y, z, user.KneeLeft);
			writeScreen(sx, sy,  user.KneeLeft);
		}
		else if(name.equals("<KneeRight>")) {
			writeVector(x, y, z, user.KneeRight);
			writeScreen(sx, sy,  user.KneeRight);
		}
		else if(name.equals("<AnkleLeft>")) {
			writeVector(x, y, z, user.AnkleLeft);
			writeScreen(sx, sy,  user.AnkleLeft);
		}
		else if(name.equals("<AnkleRight>")) {
			writeVector(x, y, z, user.AnkleRight);
			writeScreen(sx, sy,  user.AnkleRight);
		}
		else if(name.equals("<FootLeft>")) {
			writeVector(x, y, z, user.FootLeft);
			writeScreen(sx, sy,  user.FootLeft);
		}
		else if(name.equals("<FootRight>")) {
			writeVector(x, y, z, user.FootRight);
			writeScreen(sx, sy,  user.FootRight);
		}
	}
	static void writeVector(float x, float y, float z, KinectJoint joint) {
		joint.x = x;
		joint.y = y;
		joint.z = z;
	}
	static void writeScreen(int sx, int sy, KinectJoint joint) {
		joint.sx = sx;
		joint.sy = sy;
	}
}
