// Stand-in for the depth sensor and its skeleton server, which this machine lacks: it plays the
// protocol lines of a file to one client at a time. Run without a build:
//   java stubs/KinectServer.java PORT FILE
// Each client gets one handshake line, then FILE's lines over and over, with a pause of about
// 33 ms after each <End> line, until it goes away; then the next client is taken.

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class KinectServer {

	public static void main(String[] args) throws Exception {
		if( args.length < 2 ) {
			System.out.println("Usage: java stubs/KinectServer.java PORT FILE");
			System.exit(1);
		}
		int port = Integer.parseInt(args[ 0 ]);
		List<String> lines = Files.readAllLines(Paths.get(args[ 1 ]));

		try( ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress()) ) {
			System.out.println("KinectServer stand-in listening on port " + port);
			while( true ) {
				try( Socket client = server.accept() ) {
					System.out.println("client connected");
					play(client, lines);
				}
				System.out.println("client gone");
			}
		}
	}

	static void play(Socket client, List<String> lines) throws IOException, InterruptedException {
		PrintWriter out = new PrintWriter(client.getOutputStream());
		out.println("KinectServer stand-in");
		// checkError flushes, and reports a failed write, such as to a closed connection.
		while( !out.checkError() ) {
			for( String line : lines ) {
				out.println(line);
				if( line.startsWith("<End>") ) {
					out.flush();
					Thread.sleep(33);
				}
			}
		}
	}
}
