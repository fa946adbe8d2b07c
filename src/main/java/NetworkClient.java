/*
 * Keeps one socket connection to the game server for the multiplayer lobby and match. The menu
 * constructor opens the connection and both streams. sendRequest then writes a request string and,
 * depending on its type, reads one reply on the caller's thread. Request types 1, 3 and 5 also
 * start the listener thread, which from then on reads every incoming message and takes the text
 * between <msg> and </msg>. It either starts a match on a start message or applies a code#body
 * update to the shared game canvas, the flag fields or the chat fields. The listener is a single
 * Thread object per client, so it can be started only once.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Gauge;

public final class NetworkClient {

	public SocketConnection socket;
	public DataOutputStream output;
	public DataInputStream input;
	/**
	 * requestType and requestBody are set only by sendRequest and read by dispatch, which runs
	 * right after it on the same thread.
	 */
	public int requestType;
	public String requestBody;
	public String response;
	/**
	 * The lobby screen whose canvases, display and text fields are driven by both the constructor
	 * and the listener.
	 */
	public MultiplayerMenu game;
	public ByteArrayInputStream responseStream;
	/**
	 * True after request 1 and false after request 3. The listener uses it to decide whether a
	 * start message resets menuState or waits for menuState 1.
	 */
	public boolean started;
	public String roomResponse;
	/**
	 * flagValue, isFlag and chance stay -1 until the listener parses the first code-1 message.
	 */
	public int flagValue;
	public int isFlag;
	public int chance;
	public boolean firstMessage;
	public Thread listener;

	/**
	 * Builds the listener only. No socket is opened, so socket, the streams and game stay null
	 * until something assigns them before the listener runs.
	 */
	public NetworkClient() {
		started = false;
		flagValue = -1;
		isFlag = -1;
		chance = -1;
		firstMessage = true;
		// The listener reads game, input and socket when it runs, not when it is created, so they
		// only need to be set before listener.start().
		listener = (new Thread() {

	        public final   void run()
	        {
	        	
	            // Each pass blocks on one length-prefixed UTF message. An IOException closes the
	            // socket and ends the thread. Any other exception, such as a missing tag, a
	            // missing '#' or a bad number, drops only that message, and the loop reads the
	            // next one.
	            do {
	                try
	                {
	                	String response = input.readUTF();
	                    System.out.println((new StringBuffer()).append("Response : ").append(response).toString());
	                    // 5 is the length of "<msg>", so "<msg>1#3,0,1</msg>" yields "1#3,0,1".
	                    String msg = response.substring(response.indexOf("<msg>") + 5, response.indexOf("</msg>")).trim();
	                    if (msg.equals("start") || msg.equals("START"))
	                    {
	                        // Both branches set up the same two-player array and start the match;
	                        // they differ only in menuState. It is reset to 0 when this side sent
	                        // request 1; otherwise it must already be 1, or the start message is
	                        // ignored.
	                        if (started)
	                        {
	                       
	                            game.pcCanvas.menuState = 0;
	                            game.midlet.display.setCurrent(game.canvas);

	                            // The second player's first entry is 0 when canvas.gameMode is 2
	                            // and 1 otherwise; the remaining entries are fixed.
	                            game.pcCanvas.players = new int[][] {
	                                {
	                                    0, 3, 0
	                                }, {
	                                    game.canvas.gameMode == 2 ? 0 : 1, 3, 0
	                                }
	                            }; 
	                            // A new gauge with maximum 15 and value 0 is passed to startGame.
	                            // loadResources runs before it and loadBackground after, all on
	                            // this listener thread rather than the UI event thread.
	                            Gauge g = new Gauge("loading", false, 15, 0);
	                            game.pcCanvas.loadResources();
	                            game.pcCanvas.startGame(g);
	                            game.canvas.loadBackground();
	                        } else
	                        if (game.pcCanvas.menuState == 1)
	                        {
	                        	 game.midlet.display.setCurrent(game.canvas);

	                            game.pcCanvas.players = new int[][] {
	                                {
	                                    0, 3, 0
	                                }, {
	                                    game.canvas.gameMode == 2 ? 0 : 1, 3, 0
	                                }
	                            }; 
	                            Gauge g = new Gauge("loading", false, 15, 0);
	                            game.pcCanvas.loadResources();
	                            game.pcCanvas.startGame(g);
	                            game.canvas.loadBackground();
	                        }
	                    } else
	                    {
		                   
	                        // Everything before the first '#' is the numeric code and the rest is
	                        // the body; a code with no case below has no effect.
	                        int reqCode = Integer.parseInt(msg.substring(0, msg.indexOf("#")));
	                        String body = msg.substring(msg.indexOf("#") + 1, msg.length());
	                        System.out.println((new StringBuffer()).append("reqCode :::::::::::::::::::::::::::::::::: ").append(reqCode).toString());
	                        System.out.println((new StringBuffer()).append("msg ::::::::::::::::::::::::::::::::::::::").append(body).toString());
	                       
	                        switch (reqCode)
	                        {	

	                        case 1: // turn data: flag value, isFlag, chance

	                        	// Cleared before parsing, so it stays false even if the numbers
	                        	// below fail to parse.
	                        	firstMessage = false;
								// The body is three comma-separated ints: "3,0,1" gives flagValue
								// 3, isFlag 0 and chance 1.
								flagValue = Integer.parseInt(body.substring(0, body.indexOf(",")));
								body = body.substring(body.indexOf(",") + 1, body.length());
								isFlag = Integer.parseInt(body.substring(0, body.indexOf(",")));
								body = body.substring(body.indexOf(",") + 1, body.length());
								chance = Integer.parseInt(body);
								// The canvas is repainted here only while its needsRefresh flag is
								// set.
								if (game.pcCanvas.needsRefresh) {
									game.pcCanvas.repaint();
								}
								System.out.println("isflag receive" + isFlag);
								System.out.println("chance receive" + chance);
								break;
	                        case 2:
	                        	
	                            // Six comma-separated ints are peeled off left to right.
	                            // "120,80,1,45,7,2" sets balls[0][8] to 120, balls[0][9] to 80,
	                            // mode 1, cueAngle 45, power 7 and firstContactGroup 2. If a later
	                            // value fails to parse, the values already assigned stay.
	                            game.pcCanvas.balls[0][8] = Integer.parseInt(body.substring(0, body.indexOf(",")));
	                            int pos = body.indexOf(",") + 1;
	                            int len = body.length();
	                            body = body.substring(pos, len);
	                            game.pcCanvas.balls[0][9] = Integer.parseInt(body.substring(0, body.indexOf(",")));

	                            pos = body.indexOf(",") + 1;
                            	len = body.length();
                            	body = body.substring(pos, len);
                               	game.pcCanvas.mode = Integer.parseInt(body.substring(0, body.indexOf(",")));
                            	len = body.length();
                            	pos = body.indexOf(",") + 1;
                            	body = body.substring(pos, len);
                           	 	game.pcCanvas.cueAngle = Integer.parseInt(body.substring(0, body.indexOf(",")));
                            	
                            	len = body.length();
                            	pos = body.indexOf(",") + 1;
                            	body = body.substring(pos, len);
                               	game.pcCanvas.power = Integer.parseInt(body.substring(0, body.indexOf(",")));
                               	                            	
                            	len = body.length();
                            	pos = body.indexOf(",") + 1;                                
                            	body = body.substring(pos, len);
                            	game.pcCanvas.firstContactGroup = Integer.parseInt(body);
                            	                            	
                            	System.out.println("balls[0][8] " + game.pcCanvas.balls[0][8]);                               
                            	System.out.println("balls[0][9] " + game.pcCanvas.balls[0][9]);
                            	System.out.println("mode " + game.pcCanvas.mode);
                            	System.out.println("cuueangle " + game.pcCanvas.cueAngle);
                            	System.out.println("shotStrengthGaugeValue " + game.pcCanvas.power);
                            	System.out.println("firstBallHitColor " + game.pcCanvas.firstContactGroup);
                            	
                            	
	                            break;
	                       
	                        case 3:
	                        	// Two ints: "4,2" sets mode 4 and gameState 2.
	                        	game.pcCanvas.mode = Integer.parseInt(body.substring(0, body.indexOf(",")));
	                        	body = body.substring(body.indexOf(",") + 1, body.length());
	                        	game.pcCanvas.gameState =  Integer.parseInt(body);
	                        	break;
	                        case 8: // for chatting
	                            String chat = game.inputField.getString();   
	                            System.out.println(" chatting text  :  " + chat);
	                            // Appends the unescaped body as a new line below the existing chat
	                            // text, then clears the message field.
	                            game.inputField.setString(chat+"\n"+ChatMessages.unescape(body));	                           
	                            game.messageField.setString("");
	                            break;
	                        } 

	                    }
	                }
	                catch(IOException exception) {
	                	// the connection is gone: close it and end this listener
	                	try { socket.close(); } catch(Exception closing) { }
	                	return;
	                }
	                catch(Exception exception) { }
	        } while(true);
	                 
	               
	        }

	    });
	}

	/**
	 * Builds the same listener as the no-arg constructor, then connects for the given menu. The
	 * menu gets showMainMenu only when the socket and both streams opened.
	 */
	public NetworkClient(MultiplayerMenu menu) {
		started = false;
		flagValue = -1;
		isFlag = -1;
		chance = -1;
		firstMessage = true;
		// Same message handling as the listener in the no-arg constructor.
		listener = (new Thread() {

	        public final void run()
	        {
	        	
	            do {
	                try
	                {
	                	String response = input.readUTF();
	                    System.out.println((new StringBuffer()).append("Response : ").append(response).toString());
	                    String msg = response.substring(response.indexOf("<msg>") + 5, response.indexOf("</msg>")).trim();
	                    if (msg.equals("start") || msg.equals("START"))
	                    {
	                        if (started)
	                        {
	                       
	                            game.pcCanvas.menuState = 0;
	                            game.midlet.display.setCurrent(game.canvas);

	                            game.pcCanvas.players = new int[][] {
	                                {
	                                    0, 3, 0
	                                }, {
	                                    game.canvas.gameMode == 2 ? 0 : 1, 3, 0
	                                }
	                            }; 
	                            Gauge g = new Gauge("loading", false, 15, 0);
	                            game.pcCanvas.loadResources();
	                            game.pcCanvas.startGame(g);
	                            game.canvas.loadBackground();
	                        } else
	                        if (game.pcCanvas.menuState == 1)
	                        {
	                        	 game.midlet.display.setCurrent(game.canvas);

	                            game.pcCanvas.players = new int[][] {
	                                {
	                                    0, 3, 0
	                                }, {
	                                    game.canvas.gameMode == 2 ? 0 : 1, 3, 0
	                                }
	                            }; 
	                            Gauge g = new Gauge("loading", false, 15, 0);
	                            game.pcCanvas.loadResources();
	                            game.pcCanvas.startGame(g);
	                            game.canvas.loadBackground();
	                        }
	                    } else
	                    {
		                   
	                        int reqCode = Integer.parseInt(msg.substring(0, msg.indexOf("#")));
	                        String body = msg.substring(msg.indexOf("#") + 1, msg.length());
	                        System.out.println((new StringBuffer()).append("reqCode :::::::::::::::::::::::::::::::::: ").append(reqCode).toString());
	                        System.out.println((new StringBuffer()).append("msg ::::::::::::::::::::::::::::::::::::::").append(body).toString());
	                        switch (reqCode)
	                        {	

	                        case 1: // turn data: flag value, isFlag, chance

	                        	firstMessage = false;
								flagValue = Integer.parseInt(body.substring(0, body.indexOf(",")));
								body = body.substring(body.indexOf(",") + 1, body.length());
								isFlag = Integer.parseInt(body.substring(0, body.indexOf(",")));
								body = body.substring(body.indexOf(",") + 1, body.length());
								chance = Integer.parseInt(body);
								if (game.pcCanvas.needsRefresh) {
									game.pcCanvas.repaint();
								}
								System.out.println("isflag receive" + isFlag);
								System.out.println("chance receive" + chance);
								break;
	                        case 2:
	                        					                           
	                            game.pcCanvas.balls[0][8] = Integer.parseInt(body.substring(0, body.indexOf(",")));
	                            int pos = body.indexOf(",") + 1;
	                            int len = body.length();
	                            body = body.substring(pos, len);
	                            game.pcCanvas.balls[0][9] = Integer.parseInt(body.substring(0, body.indexOf(",")));

	                            pos = body.indexOf(",") + 1;
                            	len = body.length();
                            	body = body.substring(pos, len);
                               	game.pcCanvas.mode = Integer.parseInt(body.substring(0, body.indexOf(",")));
                            	len = body.length();
                            	pos = body.indexOf(",") + 1;
                            	body = body.substring(pos, len);
                           	 	game.pcCanvas.cueAngle = Integer.parseInt(body.substring(0, body.indexOf(",")));
                            	
                            	len = body.length();
                            	pos = body.indexOf(",") + 1;
                            	body = body.substring(pos, len);
                               	game.pcCanvas.power = Integer.parseInt(body.substring(0, body.indexOf(",")));
                               	                            	
                            	len = body.length();
                            	pos = body.indexOf(",") + 1;                                
                            	body = body.substring(pos, len);
                            	game.pcCanvas.firstContactGroup = Integer.parseInt(body);
                            	                            	
                            	System.out.println("balls[0][8] " + game.pcCanvas.balls[0][8]);                               
                            	System.out.println("balls[0][9] " + game.pcCanvas.balls[0][9]);
                            	System.out.println("mode " + game.pcCanvas.mode);
                            	System.out.println("cuueangle " + game.pcCanvas.cueAngle);
                            	System.out.println("shotStrengthGaugeValue " + game.pcCanvas.power);
                            	System.out.println("firstBallHitColor " + game.pcCanvas.firstContactGroup);

	                            break;
	                       
	                        case 3:
	                        	game.pcCanvas.mode = Integer.parseInt(body.substring(0, body.indexOf(",")));
	                        	body = body.substring(body.indexOf(",") + 1, body.length());
	                        	game.pcCanvas.gameState =  Integer.parseInt(body);
	                        	break;
	                        case 8: // for chatting
	                            String chat = game.inputField.getString();   
	                            System.out.println(" chatting text  :  " + chat);
	                            game.inputField.setString(chat+"\n"+ChatMessages.unescape(body));	                           
	                            game.messageField.setString("");
	                            
	                            break;
	                        }

	                    }
	                }
	                catch(IOException exception) {
	                	// the connection is gone: close it and end this listener
	                	try { socket.close(); } catch(Exception closing) { }
	                	return;
	                }
	                catch(Exception exception) { }
	        } while(true);
	                 
	               
	        }

	    });
		// Assigned before the connection attempt because both outcomes below call back into the
		// menu, and the listener reads game once it is started.
		this.game = menu;
		try {
			// a JAD's Game-Server attribute, such as socket://127.0.0.1:5004, points at another server
			String url = menu.midlet.getAppProperty("Game-Server");
			if (url == null)
				url = "socket://game-server.example:5004";
			// When the platform string starts with rim or blackberry, the address is replaced with
			// one carrying extra connection parameters, even if Game-Server was set.
			if ((System.getProperty("microedition.platform")).toLowerCase()
					.startsWith("rim")
					|| (System.getProperty("microedition.platform"))
							.toLowerCase().startsWith("blackberry"))
				url = "socket://game-server.example:5004;EndToEndRequired;deviceside=false;ConnectionType=mds-public;interface=wifi";
			System.out.println("SocketURL : " + url);
			socket = (SocketConnection) Connector.open(url);
			// A nonzero KEEPALIVE value turns keep-alive on for the socket.
			socket.setSocketOption(SocketConnection.KEEPALIVE, 5);
			input = new DataInputStream(socket.openInputStream());
			output = new DataOutputStream(socket.openOutputStream());
			menu.showMainMenu();
		} catch (Exception ex) {
			System.out.println("SocketURL : ");
			System.out.println("Error in socket Conenction : " + ex.toString());
			// socket is still null when Connector.open itself failed, so the close is guarded.
			try { socket.close(); } catch (Exception closing) { }
			// without a connection the lobby only offers the way back
			menu.addCommand(menu.backCommand);
			menu.setCommandListener(menu);
		}
	}

	/**
	 * Blocks until the write completes, and for types 1, 2, 3, 6 and 10 also until the single
	 * reply is read.
	 */
	public final void sendRequest(int choice, String request) {

		this.requestType = choice;
		this.requestBody = request;
		dispatch();
	}

	/**
	 * Every listed type writes requestBody with writeUTF, a two-byte length followed by modified
	 * UTF-8, and flushes; any other type sends nothing. Any exception is printed and swallowed, so
	 * callers get no error signal. This includes the IllegalThreadStateException from starting a
	 * listener that was already started.
	 */
	private void dispatch() {
		try {
			switch (requestType) {
			case 1:
				// Set before the write, so the listener started below resets menuState when the
				// start message arrives.
				started = true;
				System.out.println("Request : " + requestBody);
				output.writeUTF(requestBody);
				output.flush();				
				response = input.readUTF();
				// This reply is read before the listener starts, so this one message never reaches
				// the listener.
				MultiplayerMenu.RoomName =  parseRoomName(response);
				listener.start();
				break;			
			case 2:
				System.out.println("Request : " + requestBody);
				output.writeUTF(requestBody);
				output.flush();
				roomResponse = input.readUTF();
				System.out.println("RoomResponse : " + roomResponse);
				break;
			case 3:
			{
				System.out.println("Request : " + requestBody);
				started = false;
				output.writeUTF(requestBody);
				output.flush();				
				response = input.readUTF();
				// The reply string is turned back into bytes with the platform default encoding
				// for the member parser; the parsed list is not kept here.
				responseStream = new ByteArrayInputStream(response.getBytes());
				MemberListParser.parseMembers(responseStream);
				listener.start();
				break;
			}
			case 4:
				System.out.println("Request : " + requestBody);
				output.writeUTF(requestBody);
				output.flush();
				break;
			case 5:
				System.out.println("Request : " + requestBody);
				output.writeUTF(requestBody);
				output.flush();				
				// No reply is read here, because the listener takes every message from now on.
				listener.start();
				break;			
			case 6:
				System.out.println("Request : " + requestBody);
				output.writeUTF(requestBody);
				output.flush();				
				response = input.readUTF();
				System.out.println("Response : " + response);
				// Only the number of <memberID> tags is kept, in MultiplayerMenu.MemberCount.
				countMembers(response);			
				System.out.println("Total Members : " + MultiplayerMenu.MemberCount);
				
				
				break;
			case 7:
				System.out.println("Request : " + requestBody);
				output.writeUTF(requestBody);
				output.flush();				
				
				break;		
			case 10:
				System.out.println("Request : " + requestBody);
				output.writeUTF(requestBody);
				output.flush();
				response = input.readUTF();
				responseStream = new ByteArrayInputStream(response.getBytes());
				Vector members = MemberListParser.parseMembers(responseStream);
				// Only the first parsed member is read. An empty list throws here, and the catch
				// below prints it.
				String name = members.elementAt(0).toString();		
				System.out.println("members -------------> " + name);
				break;

			}
		} catch (Exception ex) {
			System.out.println("choice : " + requestType);
			System.out.println("Error : " + ex.toString());

		}
	}

	/**
	 * Counts occurrences of <memberID>, resuming one character past each match.
	 * "<memberID>a</memberID><memberID>b</memberID>" gives 2, because the slash keeps the closing
	 * tag from matching. A response with no such tag gives 0.
	 */
	private static short countMembers(String response) {
		short i = 0;
		short memberCount = 0;
		do {
			if (response.indexOf("<memberID>", i) == -1)
				break;
			memberCount++;
			i = (short) (response.indexOf("<memberID>", i) + 1);
		} while (true);
		MultiplayerMenu.MemberCount = memberCount;
		return memberCount;
	}
	
	/**
	 * Returns the text between the first <room> and the first </room>, skipping the 6 characters
	 * of the opening tag: "<room>R7</room>" gives "R7". If either tag is missing, the result is
	 * empty.
	 */
	private static String parseRoomName(String response)
	{
		System.out.println("-------------  In GetRoomName  -------------------");	        
		String room = "";
	        
		if(response.indexOf("<room>")!=-1 && response.indexOf("</room>")!=-1){
			 room = response.substring(response.indexOf("<room>")+6, response.indexOf("</room>"));
			 System.out.println("room created ==============> "+room);
		}
	        
    	return room;
	}
}
