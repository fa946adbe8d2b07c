/*
 * Drives the multiplayer menu screens: the main list offers creating a room or listing rooms, and
 * each choice builds a screen (name text box, room list, wait form) that routes its commands back
 * to commandAction. Room create, list, join, member, start and chat requests go out through one
 * NetworkClient made in initController, which must run before any command that sends. Room list
 * replies are parsed from connection.roomResponse into visible display names plus a parallel array
 * of room names, so a list row index picks the room to join. Room fields are static, so all
 * instances and the worker threads see the same room state.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class MultiplayerMenu extends List implements CommandListener{
  public SuperPool midlet;
  public MenuCanvas canvas;
  public PoolCanvas pcCanvas;
  /**
   * Offset into labels: the array holds 13 English labels followed by 13 in the second language,
   * so labels[k + 13] is the second-language form of entry k.
   */
  public byte langIndex = 13;
  public String[] labels = {
    "Open",                                                                      /*0*/
    "Submit",
    "Join",
    "Send",
    "Start",
    "Back",
    "Exit",
    "Cancel",
    "Multiplayer",
    "Create Room",
    "Join Room",
    "Please wait while other member joins the room",
    "Join Room List",
    // Arabic labels, selected by langIndex
    "\u0641\u062a\u062d",                                                                      /*13*/
    "\u062a\u0642\u062f\u0645",
    "\u0627\u0646\u0636\u0645\u0627\u0645",
    "\u0625\u0631\u0633\u0627\u0644",
    "\u0628\u062f\u0627\u064a\u0629",
    "\u0631\u062c\u0648\u0639",
    "\u062e\u0631\u0648\u062c",
    "\u0625\u0644\u063a\u0627\u0621",
    "\u0645\u062a\u0639\u062f\u062f\u0629",
    "\u0625\u0646\u0634\u0627\u0621 \u063a\u0631\u0641\u0629",
    "\u0627\u0646\u0636\u0645\u0627\u0645 \u0625\u0644\u0649 \u063a\u0631\u0641\u0629",
    "\u0627\u0644\u0631\u062c\u0627\u0621 \u0627\u0644\u0627\u0646\u062a\u0638\u0627\u0631 \u0628\u064a\u0646\u0645\u0627 \u064a\u0642\u0648\u0645 \u0639\u0636\u0648 \u0622\u062e\u0631 \u064a\u0646\u0636\u0645 \u0625\u0644\u0649 \u063a\u0631\u0641\u0629",
    "\u0627\u0646\u0636\u0645\u0627\u0645 \u063a\u0631\u0641\u0629 \u0642\u0627\u0626\u0645\u0629"
    
  };
  public NetworkClient connection;
  /**
   * Field initializers run in declaration order, so labels and langIndex are set before these
   * lines; changing langIndex afterwards does not relabel the commands already built.
   */
  public Command openCommand = new Command(labels[0 + langIndex], Command.SCREEN, 1);
  public Command submitCommand = new Command(labels[1 + langIndex], Command.SCREEN, 1);
  public Command joinCommand = new Command(labels[2 + langIndex], Command.SCREEN, 1);
  public Command sendCommand = new Command(labels[3 + langIndex], Command.SCREEN, 1);
  public Command startCommand = new Command(labels[4 + langIndex], Command.SCREEN, 1);
  public Command backCommand = new Command(labels[5 + langIndex], Command.BACK, 1);  
  public Command exitCommand = new Command(labels[6 + langIndex], Command.EXIT, 1);
  public Command cancelCommand = new Command(labels[7 + langIndex], Command.CANCEL, 1);
  
  /**
   * Shared by the UI thread and the request threads started in commandAction; the submit handler
   * resets RoomType and RoomDisplayName before each create request.
   */
  public static String RoomType="2";
  public static String RoomDisplayName="";
  public static String RoomName="";
  /**
   * Read by the start handler, which goes ahead only at 2 or more; nothing shown in this class
   * assigns it after this initial 0.
   */
  public static short MemberCount=0;  
  /**
   * Parallel to the rows of roomListScreen: entry i holds the room name for the i-th display name
   * shown, and join reads it by the selected row index.
   */
  public String[] arrRoomName;
  public Vector connectedGameModes = new Vector();
 
  
  
  public TextBox roomNameBox;
  public List roomListScreen;
  public Form waitForm;
  public Form chatForm;
  public TextField messageField;
  public TextField inputField;


  public MultiplayerMenu() {
    // Empty title and no midlet or canvases, so the screen-switching handlers have nothing to
    // show.
    super("", List.IMPLICIT);
  }

  public MultiplayerMenu(SuperPool midlet, MenuCanvas canvas, PoolCanvas pcCanvas){
 
    super("\u0645\u062a\u0639\u062f\u062f\u0629", List.IMPLICIT);
    
    // Single placeholder row until showMainMenu replaces it with the two real choices.
    append("\u0627\u0644\u0631\u062c\u0627\u0621 \u0627\u0644\u0627\u0646\u062a\u0638\u0627\u0631", null);
    this.midlet = midlet;
    this.canvas = canvas;
    this.pcCanvas = pcCanvas;
  }
  
  
   public void initController()        {
        // The client gets this menu both as a constructor argument and through its game field.
        connection = new NetworkClient(this);
        connection.game = this;
        
               
    } 
   public void showMainMenu() {
    // Clears the placeholder so row 0 is Create Room and row 1 is Join Room, which the switch in
    // commandAction relies on.
    deleteAll();
    append(labels[9 + langIndex], null);
    append(labels[10 + langIndex], null);   
    
    addCommand(openCommand);
    addCommand(backCommand);
    
    setCommandListener(this);
  }


  private void showRoomNameInput() {    
    // A new box each time, so a previous name is not kept; at most 1000 characters, any input
    // mode.
    roomNameBox = new TextBox(labels[9 + langIndex], "", 1000, TextField.ANY);
    roomNameBox.addCommand(submitCommand);
    roomNameBox.addCommand(backCommand);
    roomNameBox.setCommandListener(this);

    midlet.display.setCurrent(roomNameBox);
  }
  

  public void showRoomList() {

    // Built empty; the list-request thread fills it after switching to it.
    roomListScreen = new List(labels[12 + langIndex], List.IMPLICIT);
    roomListScreen.addCommand(joinCommand);
    roomListScreen.addCommand(backCommand);
    roomListScreen.setCommandListener(this);

    midlet.display.setCurrent(roomListScreen);    
  }
       

  public void showWaitForm() {
    // Rebuilt on every call; cancel drops this reference and sends nothing to the server.
    waitForm = new Form("");   
    waitForm.append(labels[11 + langIndex]);
    waitForm.addCommand(cancelCommand);
    waitForm.setCommandListener(this);
    midlet.display.setCurrent(waitForm);
    
  }
  
  
      
  public void commandAction(Command c, Displayable d) {
    
    

    // This chain handles the main list and the wait form; the separate chain below handles the
    // other screens, and since d is only ever one screen at most one branch runs.
    if (d == this) {
      if (c == openCommand || c == List.SELECT_COMMAND) {
        switch (this.getSelectedIndex()) {
          case 0:
            showRoomNameInput();
            break;
            
           case 1:
            // The request runs off the UI event thread, and the parse reads
            // connection.roomResponse after sendRequest returns.
            Thread sendthread = new Thread() {
                    public void run() {

                        try {
                        	System.out.println("Pressed SEND button");
                                String sendmsg=ChatMessages.roomListMessage();
                                connection.sendRequest(2, sendmsg); 
                                // Cleared first, so a join pressed before the parse finishes finds
                                // null and does nothing.
                                arrRoomName = null;
                                showRoomList();
                                roomListScreen.deleteAll();
                                
                                // room list response holds <display>...</display> and <room>...</room> entries
                                short count=0;
                                // Each pass takes the text between the next display tags from
                                // index i and adds it to the list, then moves i past the closing
                                // tag. Example: "<display>A</display><room>r1</room>" adds row "A"
                                // and leaves count 1.
                                for (int i=0; connection.roomResponse.indexOf("<display>",i)!=-1 && connection.roomResponse.indexOf("</display>",i)!=-1;) {
                                System.out.println(connection.roomResponse.substring(connection.roomResponse.indexOf("<display>",i)+"<display>".length(), connection.roomResponse.indexOf("</display>",i)));
                                if(connection.roomResponse.substring(connection.roomResponse.indexOf("<display>",i)+"<display>".length(), connection.roomResponse.indexOf("</display>",i)) != ""){
                                roomListScreen.append(ChatMessages.unescape(connection.roomResponse.substring(connection.roomResponse.indexOf("<display>",i)+"<display>".length(), connection.roomResponse.indexOf("</display>",i))), null);
                                count++;                                               
                                }                             
                                i=connection.roomResponse.indexOf("</display>",i)+"<display>".length();                                
                                }
                               // Sized by the display entries found, so the room loop fills
                               // indices 0 to count - 1 in the same order as the rows.
                               arrRoomName= new String[count];
                                count =0;
                                 // Same scan over room tags; for the example above arrRoomName
                                 // becomes {"r1"}.
                                 for (int i=0; connection.roomResponse.indexOf("<room>",i)!=-1 && connection.roomResponse.indexOf("</room>",i)!=-1;) {
                                System.out.println(connection.roomResponse.substring(connection.roomResponse.indexOf("<room>",i)+"<room>".length(), connection.roomResponse.indexOf("</room>",i)));
                                if(connection.roomResponse.substring(connection.roomResponse.indexOf("<room>",i)+"<room>".length(), connection.roomResponse.indexOf("</room>",i)) != ""){
                                arrRoomName[count]=connection.roomResponse.substring(connection.roomResponse.indexOf("<room>",i)+"<room>".length(), connection.roomResponse.indexOf("</room>",i));
                                System.out.println("arrRoomName[RoomCount]  : "+arrRoomName[count]);                                               
                                count++;                                               
                                }                             
                                i=connection.roomResponse.indexOf("</room>",i)+"<room>".length();                                
                                }
                         
                        } catch (Exception e) {                           

                        }
                    }
                };
                sendthread.start(); 
            break;
        }        
      } else if (c == backCommand) {
        // Resets the game canvas menu state before the main canvas is shown again.
        pcCanvas.menuState = 0;
        midlet.display.setCurrent(canvas);
      }
      
    } else if (d == waitForm) {

      if (c == cancelCommand) {
        waitForm=null;
        midlet.display.setCurrent(this);
      }     
    } 
    
       
          
        if (d == roomNameBox) {
             
          if (c == submitCommand) {
               // Only a non-empty name sends a create request; an empty box leaves the screen as
               // it is.
               if (roomNameBox.size() > 0) {
                    RoomType="2";
                    RoomDisplayName=roomNameBox.getString();
                    System.out.println("roomDisplayName : "+RoomDisplayName);
                    Thread thread = new Thread() {
                    	public void run() {

                    		// Uses the static RoomType and RoomDisplayName set just before the
                    		// thread starts.
                    		String msg = ChatMessages.createRoomMessage(RoomType,RoomDisplayName);
                    		System.out.println("creating room Request : "+msg);
                    		connection.sendRequest(1, msg);
                                
                    		showWaitForm();                                
                    		System.out.println("*********** creating room ********* "+ RoomName);

                    	}
                    };
                    thread.start();
                }
                 
            }else if (c == startCommand) {  
                        System.out.println("Rooom  Start  : "+RoomName);
                
            // Sends the members request before reading MemberCount, so the check uses whatever
            // value MemberCount holds once sendRequest returns.
            String msg=ChatMessages.membersMessage(RoomName);
            connection.sendRequest(6, msg); 
            
            System.out.println("MemberCount =========== "+MemberCount);
            if (MemberCount>=2){
                System.out.println("pcCanvas.MyID Before : "+pcCanvas.myPlayerId);
                // The room creator plays as id 0; a player who joins is set to 1 in the join
                // handler.
                pcCanvas.myPlayerId=0;
                System.out.println("pcCanvas.MyID after : "+pcCanvas.myPlayerId);
                System.out.println("Rooom  Start  : "+RoomName);
                String Startgamemsg=ChatMessages.startGameMessage(RoomName,0);                
                connection.sendRequest(5, Startgamemsg); 
                midlet.display.setCurrent(canvas);
                // Second row starts with 0 when canvas.gameMode is 2 and 1 otherwise; both rows
                // share 3 and 0 in the other columns.
                pcCanvas.players = new int[][]{
                {0, 3, 0},
                {canvas.gameMode==2? 0:1, 3, 0},
                };
                
                
                
                // Non-interactive gauge with maximum 15 and initial value 0, passed to startGame
                // after resources are loaded.
                Gauge g = new Gauge("loading", false, 15, 0);
                pcCanvas.loadResources();
                pcCanvas.startGame(g);
               
                canvas.loadBackground();
               
            }
            
            }
            
            else if (c == backCommand) {
                midlet.display.setCurrent(this);
            }
         
    
    } else if (d == roomListScreen) {
      if (c == joinCommand || c == List.SELECT_COMMAND) {

        // the names may not be read yet, and an empty list selects nothing
        int selected = roomListScreen.getSelectedIndex();
        // Guards a join when the names are not read yet, nothing is selected (index -1), the index
        // runs past the array, or the slot was never filled.
        if (arrRoomName == null || selected < 0 || selected >= arrRoomName.length || arrRoomName[selected] == null) {
          return;
        }
        RoomName = arrRoomName[selected];
        
                System.out.println("*********** Joining room ********* "+ RoomName);
                
                String msg = ChatMessages.joinRoomMessage(RoomName);
                connection.sendRequest(3, msg);
                
                System.out.println("pcCanvas.MyID Before : "+pcCanvas.myPlayerId);
                // Marks this device as the joining player, id 1, after the join request is sent.
                pcCanvas.myPlayerId=1;
                System.out.println("pcCanvas.MyID after : "+pcCanvas.myPlayerId);
                
      } else if (c == backCommand) {

        midlet.display.setCurrent(this);

      }

      
    } else if (d == chatForm) {
      if (c == sendCommand) {
        // The typed text goes out with the prefix "8#" through sendMessage for the current
        // RoomName.
        String msg = ChatMessages.sendMessage(RoomName, "8#" + messageField.getString(), 1);
        connection.sendRequest(4, msg);
      }
      if (c == exitCommand) {
        // Exit returns to the game canvas rather than to this menu.
        midlet.display.setCurrent(pcCanvas);
      }
    }
            
    
    
  }
}
