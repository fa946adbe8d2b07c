/*
 * Stand-in for the multiplayer game server that NetworkClient talks to, which this machine does
 * not have. It speaks what NetworkClient speaks: every message, in and out, is one writeUTF string
 * holding the XML that ChatMessages builds. Rooms are kept in memory only.
 *
 * Start it with: java stubs/server/GameServer.java [port]   (5004 when no port is given)
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class GameServer extends Thread {

	private final ServerSocket server;
	private final List<Room> rooms = new ArrayList<Room>();
	private int members;

	private static class Room {
		String name, display, gameId;
		int limit;
		List<Member> members = new ArrayList<Member>();
	}

	private static class Member {
		int id;
		DataOutputStream out;

		synchronized void send(String message) {
			try {
				out.writeUTF(message);
				out.flush();
			} catch (IOException e) {
				// a member that went away just misses the message
			}
		}
	}

	public GameServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		setDaemon(true);
	}

	public int port() {
		return server.getLocalPort();
	}

	public void run() {
		while (true) {
			try {
				final Socket socket = server.accept();
				new Thread() {
					public void run() {
						serve(socket);
					}
				}.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		Member me = new Member();
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			me.out = new DataOutputStream(socket.getOutputStream());
			synchronized (this) {
				me.id = ++members;
			}
			while (true) {
				String reply = handle(me, in.readUTF());
				if (reply != null) {
					me.send(reply);
				}
			}
		} catch (IOException e) {
			synchronized (this) {
				for (Room room : rooms) {
					room.members.remove(me);
				}
			}
		}
	}

	private static String field(String request, String tag) {
		int start = request.indexOf("<" + tag + ">");
		int end = request.indexOf("</" + tag + ">");
		return start < 0 || end < start ? "" : request.substring(start + tag.length() + 2, end);
	}

	private Room room(String name) {
		for (Room room : rooms) {
			if (room.name.equals(name)) {
				return room;
			}
		}
		return null;
	}

	private static String memberIds(Room room) {
		StringBuilder ids = new StringBuilder();
		for (Member member : room.members) {
			ids.append("<memberID>").append(member.id).append("</memberID>");
		}
		return ids.toString();
	}

	private static void relay(Room room, Member from, String message) {
		for (Member member : room.members) {
			if (member != from) {
				member.send("<msg>" + message + "</msg>");
			}
		}
	}

	synchronized String handle(Member me, String request) {
		String command = field(request, "command");
		Room room = room(field(request, "room"));
		if (command.equals("NEWROOM")) {
			room = new Room();
			room.name = "room" + (rooms.size() + 1);
			room.display = field(request, "displayName");
			room.limit = Integer.parseInt(field(request, "memberLimit"));
			room.gameId = field(request, "gameID");
			room.members.add(me);
			rooms.add(room);
			return "<chatResponce><room>" + room.name + "</room><memberID>" + me.id + "</memberID></chatResponce>";
		} else if (command.equals("ROOM")) {
			StringBuilder open = new StringBuilder("<chatResponce>");
			for (Room each : rooms) {
				if (each.gameId.equals(field(request, "gameID")) && each.members.size() < each.limit) {
					open.append("<display>").append(each.display).append("</display><room>").append(each.name).append("</room>");
				}
			}
			return open.append("</chatResponce>").toString();
		} else if (room == null) {
			return "<chatResponce><state>no such room</state></chatResponce>";
		} else if (command.equals("JOIN")) {
			if (room.members.size() >= room.limit) {
				return "<chatResponce><state>full</state></chatResponce>";
			}
			room.members.add(me);
			me.send("<chatResponce><state>joined</state>" + memberIds(room) + "</chatResponce>");
			if (room.members.size() == room.limit) {
				relay(room, null, "start");
			}
			return null;
		} else if (command.equals("MEMBERS")) {
			return "<chatResponce>" + memberIds(room) + "</chatResponce>";
		} else if (command.equals("START")) {
			relay(room, me, "start");
			return null;
		} else if (command.equals("SEND")) {
			relay(room, me, field(request, "msg"));
			return null;
		}
		return "<chatResponce><state>unknown command</state></chatResponce>";
	}

	public static void main(String[] args) throws IOException {
		GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 5004);
		System.out.println("game server stand-in on port " + server.port());
		server.setDaemon(false);
		server.start();
	}
}
