package talbevo.demo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import talbevo.KinectClient;
import talbevo.KinectUser;

public class Main {

	static String host;
	static int port;
	/**
	 * Shared by the input loop and the receive thread; volatile, so the receive thread sees quit.
	 */
	static volatile boolean running = true;

	/**
	 * main
	 * 
	 * @param args
	 *            all parameters
	 * */
	public static void main(String[] args) {
		if( args.length < 2 ) {
			System.out.println(
					"Usage: java Main host port");
			System.exit(1);
		}

		host = args[ 0 ];
		port = 0;

		try {
			// Any integer parses, including zero or negative values; only the socket constructor
			// rejects those.
			port = Integer.parseInt(args[ 1 ]);
		}
		catch( NumberFormatException e ) {
			System.out.println(
					"port must be positive integer");
			System.exit(1);
		}

		// Polling runs on its own thread so the main thread can block reading stdin for the quit
		// command.
		new Thread() {
			public void run() {
				recieve();
			}
		}.start();

		BufferedReader buf = new BufferedReader(
				new InputStreamReader( System.in ));

		while( running ) {
			String line = null;
			try {
				line = buf.readLine();
			} catch( IOException e0 ) {
				/** Failed to read line from standard I/O Stream */
				return;
			}

			// end of input stops the demo like "quit"
			if( line == null || line.compareTo("quit") == 0 || line.compareTo("q") == 0 ) {
				running = false;
			}
		}
	}
	static void recieve() {
		KinectClient kinect;

		try {
			/** KinectClient Socket connection */
			kinect = KinectClient.connect( host, port );
		} catch( Exception e0 ) {
			/** Failed to establish TCP connection */
			System.out.println("KinectClient: Failed open connection");
			// On connect failure only the receive thread ends; main keeps waiting for quit.
			return;
		}

		/** Data receiving */
		while( running ) {
			KinectUser user = kinect.getUser(0);
			float x = user.HandLeft.x,
					y = user.HandLeft.y,
					z = user.HandLeft.z;
			System.out.printf("User0 HandLeft: %f %f %f", x, y, z);
			System.out.println();

			/** delay */
			try {
				// Prints about twenty times a second; each poll rebuilds users from the latest
				// frame.
				Thread.sleep(50);
			} catch( InterruptedException e0 ) {
			}
		}

		// Reached only after running turns false, which also closes the connection and joins the
		// I/O thread.
		kinect.shutdown();
	}
}
