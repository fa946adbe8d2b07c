/*
 * Drives MultiplayerMenu against a real socket server. Each test gets a fresh GameServer, and
 * lobbyOpened starts the MIDlet with a JAD naming a port. It then builds the lobby over the table
 * taken from the menu and lets initController connect. Actions go through commandAction just as
 * the UI would send them. Peer sockets act as the other player, either sending requests or
 * relaying game messages. Replies arrive on other threads, so results are awaited with waitFor.
 * The last two tests swap the server for a raw ServerSocket that the test answers by hand, or one
 * that is already closed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The lobby as a caller opens it, against the game server stand-in on a free local port, which a
 * JAD attribute points NetworkClient at. The other member is a plain socket client.
 */
public class LobbyTest {

	private GameServer server;
	private SuperPool midlet;
	private PoolCanvas table;
	private MultiplayerMenu lobby;

	@Before
	public void serverStarted() throws Exception {
		// Port 0 lets the system pick a free port, which server.port() then reports.
		server = new GameServer(0);
		server.start();
	}

	/**
	 * The port is a parameter so the failure tests can point the lobby at a socket they control
	 * instead of the server.
	 */
	private void lobbyOpened(int port) throws Exception {
		File jad = File.createTempFile("SuperPool", ".jad");
		jad.deleteOnExit();
		FileWriter writer = new FileWriter(jad);
		writer.write("MIDlet-1: SuperPool, , SuperPool\nGame-Server: socket://localhost:" + port + "\n");
		writer.close();
		midlet = Phone.atSoundSetting("--propertiesjad", jad.getPath());
		// poolCanvas is a private field of MenuCanvas, so it is read by reflection to get the
		// table the menu would play on.
		Field field = MenuCanvas.class.getDeclaredField("poolCanvas");
		field.setAccessible(true);
		table = (PoolCanvas) field.get(midlet.screen);
		lobby = new MultiplayerMenu(midlet, midlet.screen, table);
		// menuState is set to 1 here; fullRoomStartsTheCreatorsGame checks it goes back to 0 once
		// the game starts.
		table.menuState = 1;
		midlet.display.setCurrent(lobby);
		// initController runs once the lobby is on screen; with no server it leaves only the Back
		// command.
		lobby.initController();
	}

	/** The other member: one writeUTF string a message, as NetworkClient sends them. */
	private static class Peer {
		final DataOutputStream out;
		final DataInputStream in;

		Peer(GameServer server) throws Exception {
			Socket socket = new Socket("localhost", server.port());
			out = new DataOutputStream(socket.getOutputStream());
			in = new DataInputStream(socket.getInputStream());
		}

		/**
		 * Sends one message and blocks until exactly one reply comes back; relayed game messages
		 * use out directly because no reply is awaited.
		 */
		String request(String message) throws Exception {
			out.writeUTF(message);
			return in.readUTF();
		}
	}

	/**
	 * Selecting the index, then sending SELECT_COMMAND, is what a key press on a List does; in the
	 * lobby, index 0 creates a room and 1 joins one.
	 */
	private void choose(List list, int index) {
		list.setSelectedIndex(index, true);
		lobby.commandAction(List.SELECT_COMMAND, list);
	}

	private void createRoom(String name) throws Exception {
		choose(lobby, 0);
		Phone.waitFor(() -> Phone.current(midlet) == lobby.roomNameBox);
		lobby.roomNameBox.setString(name);
		lobby.commandAction(lobby.submitCommand, lobby.roomNameBox);
		// waitForm exists only after the create reply is handled, so it is checked for null before
		// it is compared.
		Phone.waitFor(() -> lobby.waitForm != null && Phone.current(midlet) == lobby.waitForm);
	}

	private void listRooms() throws Exception {
		choose(lobby, 1);
		// The list counts as loaded once the array exists and its last name is filled in; an empty
		// array counts as loaded at once.
		Phone.waitFor(() -> lobby.roomListScreen != null && lobby.arrRoomName != null
				&& (lobby.arrRoomName.length == 0 || lobby.arrRoomName[lobby.arrRoomName.length - 1] != null));
	}

	private void gameStarted() throws Exception {
		Phone.waitFor(() -> Phone.current(midlet) == table && table.mode == 1);
		// The expected players[1][0] depends on the menu's game mode: 0 when gameMode is 2, else
		// 1.
		assertEquals(midlet.screen.gameMode == 2 ? 0 : 1, table.players[1][0]);
	}

	@Test
	public void connectedLobbyOffersCreateAndJoin() throws Exception {
		lobbyOpened(server.port());
		assertEquals(2, lobby.size());
		assertEquals(lobby.labels[9 + lobby.langIndex], lobby.getString(0));
		assertEquals(lobby.labels[10 + lobby.langIndex], lobby.getString(1));
	}

	@Test
	public void createdRoomIsNamedByTheServer() throws Exception {
		lobbyOpened(server.port());
		// On a fresh server the first room is room1. The room list escapes the display name as
		// &amp;, &lt; and &gt;, while the lobby shows it unescaped.
		createRoom("Fish & Chips <2>");
		assertEquals("room1", MultiplayerMenu.RoomName);
		String open = new Peer(server).request(ChatMessages.roomListMessage());
		assertTrue(open, open.contains("<display>Fish &amp; Chips &lt;2&gt;</display><room>room1</room>"));
	}

	@Test
	public void joinRoomListsTheOpenRooms() throws Exception {
		lobbyOpened(server.port());
		new Peer(server).request(ChatMessages.createRoomMessage("2", "Fish & Chips <2>"));
		new Peer(server).request(ChatMessages.createRoomMessage("2", "Second table"));
		listRooms();
		assertEquals(2, lobby.roomListScreen.size());
		assertEquals("Fish & Chips <2>", lobby.roomListScreen.getString(0));
		assertEquals("Second table", lobby.roomListScreen.getString(1));
		// Rooms are numbered in creation order, so the second peer's room is room2.
		assertEquals("room2", lobby.arrRoomName[1]);
	}

	@Test
	public void joiningParsesTheMembersAndStartsTheJoinersGame() throws Exception {
		lobbyOpened(server.port());
		// The create reply holds the creator's memberID, used below to check member order.
		String created = new Peer(server).request(ChatMessages.createRoomMessage("2", "Peer table"));
		listRooms();
		choose(lobby.roomListScreen, 0);
		assertEquals(1, table.myPlayerId);
		// The last server response is the join reply, which is parsed for the member IDs.
		Vector members = MemberListParser.parseMembers(new ByteArrayInputStream(lobby.connection.response.getBytes()));
		assertEquals(2, members.size());
		assertTrue("the creator comes first", created.contains("<memberID>" + members.elementAt(0) + "</memberID>"));
		assertTrue(!members.elementAt(0).equals(members.elementAt(1)));
		gameStarted();
	}

	@Test
	public void fullRoomStartsTheCreatorsGame() throws Exception {
		lobbyOpened(server.port());
		createRoom("Table one");
		// A second member joining room1 fills it, which starts the game on the creator's phone.
		new Peer(server).request(ChatMessages.joinRoomMessage("room1"));
		gameStarted();
		assertEquals("the lobby is left", 0, table.menuState);
	}

	@Test
	public void relayedMessagesAreApplied() throws Exception {
		lobbyOpened(server.port());
		createRoom("Table one");
		Peer peer = new Peer(server);
		peer.request(ChatMessages.joinRoomMessage("room1"));
		gameStarted();
		final int x = table.balls[0][2];
		// After the relayed message, cueAngle becomes 1000 and power 9, the fourth and fifth
		// fields. The cue ball's position (balls[0][2]) must then change, and the shot must end
		// before the next message is sent.
		peer.out.writeUTF(ChatMessages.sendMessage("room1", "2#65536,0,3,1000,9,2", 1));
		Phone.waitFor(() -> table.cueAngle == 1000);
		assertEquals(9, table.power);
		Phone.waitFor(() -> table.balls[0][2] != x);
		Phone.waitFor(() -> table.mode != 3);
		// Here gameState takes the second field, 7, and mode returns to 1.
		peer.out.writeUTF(ChatMessages.sendMessage("room1", "3#1,7", 1));
		Phone.waitFor(() -> table.gameState == 7);
		assertEquals(1, table.mode);
		// Its fields show up on the connection as flagValue 4, isFlag 1 and chance 0.
		peer.out.writeUTF(ChatMessages.sendMessage("room1", "1#4,1,0", 1));
		Phone.waitFor(() -> lobby.connection.flagValue == 4);
		assertEquals(1, lobby.connection.isFlag);
		assertEquals(0, lobby.connection.chance);
	}

	@Test
	public void joiningFromAnEmptyListDoesNothing() throws Exception {
		lobbyOpened(server.port());
		listRooms();
		assertEquals(0, lobby.roomListScreen.size());
		// Join with nothing selected must not start a game, so myPlayerId stays 0.
		lobby.commandAction(lobby.joinCommand, lobby.roomListScreen);
		assertEquals(0, table.myPlayerId);
	}

	@Test
	public void listenerEndsWhenTheServerClosesTheConnection() throws Exception {
		// A bare loopback ServerSocket with backlog 1 stands as the server, so the test can read
		// the request, answer by hand and then drop the connection.
		ServerSocket closing = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		lobbyOpened(closing.getLocalPort());
		Socket peer = closing.accept();
		choose(lobby, 0);
		Phone.waitFor(() -> Phone.current(midlet) == lobby.roomNameBox);
		lobby.roomNameBox.setString("Table one");
		lobby.commandAction(lobby.submitCommand, lobby.roomNameBox);
		// The create-room request is read and answered with a minimal chat reply naming room1,
		// which starts the listener thread.
		new DataInputStream(peer.getInputStream()).readUTF();
		new DataOutputStream(peer.getOutputStream()).writeUTF("<chat><room>room1</room></chat>");
		Phone.waitFor(() -> lobby.connection.listener.isAlive());
		// Closing both sockets must make the listener thread end by itself.
		peer.close();
		closing.close();
		Phone.waitFor(() -> !lobby.connection.listener.isAlive());
	}

	@Test
	public void unreachableServerLeavesOnlyTheWayBack() throws Exception {
		// Binding and then closing yields a local port on which nothing is listening, so the
		// connection attempt fails.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		lobbyOpened(closed.getLocalPort());
		// getCommands is not public on Displayable, so it is reached by reflection to list the
		// commands the lobby offers.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		Vector offered = (Vector) commands.invoke(lobby);
		assertEquals(1, offered.size());
		assertEquals(lobby.backCommand, offered.elementAt(0));
		lobby.commandAction(lobby.backCommand, lobby);
		assertEquals(midlet.screen, Phone.current(midlet));
	}
}
