/**
 * Constructs XML chat protocol messages for the SuperPool multiplayer server.
 * All methods are static and return the XML message string.
 */
public final class ChatMessages {

  private static String chatOpenTag = "<chat>";
  private static String chatCloseTag = "</chat>";
  private static String commandOpenTag = "<command>";
  private static String commandCloseTag = "</command>";
  private static String memberLimitOpenTag = "<memberLimit>";
  private static String memberLimitCloseTag = "</memberLimit>";
  private static String gameIdOpenTag = "<gameID>";
  private static String gameIdCloseTag = "</gameID>";
  private static String msgOpenTag = "<msg>";
  private static String msgCloseTag = "</msg>";
  private static String roomOpenTag = "<room>";
  private static String roomCloseTag = "</room>";
  private static String memberIdOpenTag = "<memberID>";
  private static String memberIdCloseTag = "</memberID>";
  private static String displayNameOpenTag = "<displayName>";
  private static String displayNameCloseTag = "</displayName>";

  /** Game ID sent with room requests. */
  public static String defaultGameId = "123456";

  public ChatMessages() {
    new NetworkClient();
  }

  /**
   * Creates a new room creation message.
   *
   * @param memberLimit max members in the game
   * @param displayname the display name of the room owner
   * @return the XML message string
   */
  public static String createRoomMessage(final String memberLimit, final String displayname) {
    StringBuffer buffer = new StringBuffer();
    buffer.append(chatOpenTag);
    buffer.append(commandOpenTag);
    buffer.append("NEWROOM");
    buffer.append(commandCloseTag);
    buffer.append(displayNameOpenTag);
    buffer.append(escape(displayname));
    buffer.append(displayNameCloseTag);
    buffer.append(memberLimitOpenTag);
    buffer.append(memberLimit);
    buffer.append(memberLimitCloseTag);
    buffer.append(gameIdOpenTag);
    buffer.append(defaultGameId);
    buffer.append(gameIdCloseTag);
    buffer.append(chatCloseTag);
    return buffer.toString();
  }

  /**
   * Creates a new room list request message.
   *
   * @return the XML message string
   */
  public static String roomListMessage() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(chatOpenTag);
    buffer.append(commandOpenTag);
    buffer.append("ROOM");
    buffer.append(commandCloseTag);
    buffer.append(gameIdOpenTag);
    buffer.append(defaultGameId);
    buffer.append(gameIdCloseTag);
    buffer.append(chatCloseTag);
    return buffer.toString();
  }

  /**
   * Creates a new join room message.
   *
   * @param roomname the room name to join
   * @return the XML message string
   */
  public static String joinRoomMessage(final String roomname) {
    StringBuffer buffer = new StringBuffer();
    buffer.append(chatOpenTag);
    buffer.append(commandOpenTag);
    buffer.append("JOIN");
    buffer.append(commandCloseTag);
    buffer.append(roomOpenTag);
    buffer.append(roomname);
    buffer.append(roomCloseTag);
    buffer.append(chatCloseTag);
    return buffer.toString();
  }

  /**
   * Creates a members list message for a room.
   *
   * @param roomname the room name
   * @return the XML message string
   */
  public static String membersMessage(final String roomname) {
    StringBuffer buffer = new StringBuffer();
    buffer.append(chatOpenTag);
    buffer.append(commandOpenTag);
    buffer.append("MEMBERS");
    buffer.append(commandCloseTag);
    buffer.append(roomOpenTag);
    buffer.append(roomname);
    buffer.append(roomCloseTag);
    buffer.append(chatCloseTag);
    return buffer.toString();
  }

  /**
   * Creates a send message command.
   *
   * @param roomname the room name
   * @param message the message text
   * @param senderid the sender's member ID
   * @return the XML message string
   */
  public static String sendMessage(final String roomname, final String message,
      final int senderid) {
    StringBuffer buffer = new StringBuffer();
    buffer.append(chatOpenTag);
    buffer.append(commandOpenTag);
    buffer.append("SEND");
    buffer.append(commandCloseTag);
    buffer.append(roomOpenTag);
    buffer.append(roomname);
    buffer.append(roomCloseTag);
    buffer.append(msgOpenTag);
    buffer.append(escape(message));
    buffer.append(msgCloseTag);
    buffer.append(memberIdOpenTag);
    buffer.append(senderid);
    buffer.append(memberIdCloseTag);
    buffer.append(chatCloseTag);
    return buffer.toString();
  }

  /**
   * Creates a quit room message.
   *
   * @param roomname the room name
   * @param memberid the member's ID
   * @return the XML message string
   */
  public static String quitMessage(final String roomname, final int memberid) {
    StringBuffer buffer = new StringBuffer();
    buffer.append(chatOpenTag);
    buffer.append(commandOpenTag);
    buffer.append("QUIT");
    buffer.append(commandCloseTag);
    buffer.append(roomOpenTag);
    buffer.append(roomname);
    buffer.append(roomCloseTag);
    buffer.append(memberIdOpenTag);
    buffer.append(memberid);
    buffer.append(memberIdCloseTag);
    buffer.append(chatCloseTag);
    return buffer.toString();
  }

  /**
   * Creates a start game message.
   *
   * @param roomname the room name
   * @param memberid the member who wants to start
   * @return the XML message string
   */
  public static String startGameMessage(final String roomname, final int memberid) {
    StringBuffer buffer = new StringBuffer();
    buffer.append(chatOpenTag);
    buffer.append(commandOpenTag);
    buffer.append("START");
    buffer.append(commandCloseTag);
    buffer.append(roomOpenTag);
    buffer.append(roomname);
    buffer.append(roomCloseTag);
    buffer.append(memberIdOpenTag);
    buffer.append(memberid);
    buffer.append(memberIdCloseTag);
    buffer.append(chatCloseTag);
    return buffer.toString();
  }

  /** Writes '&', '<' and '>' of typed text as entities, so the text cannot change the message. */
  public static String escape(final String text) {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      buffer.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : String.valueOf(c));
    }
    return buffer.toString();
  }

  /** Turns the entities that escape writes back into their characters. */
  public static String unescape(final String text) {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < text.length(); i++) {
      if (text.startsWith("&lt;", i)) {
        buffer.append('<');
        i += 3;
      } else if (text.startsWith("&gt;", i)) {
        buffer.append('>');
        i += 3;
      } else if (text.startsWith("&amp;", i)) {
        buffer.append('&');
        i += 4;
      } else {
        buffer.append(text.charAt(i));
      }
    }
    return buffer.toString();
  }
}
