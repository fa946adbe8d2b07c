/*
 * Collects member identifiers from a tag stream: parseMembers walks Tokenizer tokens and, for each
 * opening memberID or memberList element, adds the trimmed text of the following token to a
 * Vector, stopping at the closing chatResponce tag or the first exception.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

//=============================XML Parsing=======================//
public final class MemberListParser {
	public static Vector parseMembers(InputStream is) {
		Vector members = new Vector();
		try{
			// Decodes bytes with the platform default charset.
			InputStreamReader isr=new InputStreamReader(is);
			Tokenizer tk=new Tokenizer(isr);
			boolean reading=true;
			while(reading){
				try{
					Tag tag=tk.next();
					// token kinds: 64 opens an element, 16 closes one
					if(tag.type==64 && tag.getTag().equals("state")){//if Packet state
						// Consumes the state element's content token so it is not examined as a
						// tag.
						tk.next();
					}else if(tag.type==64 && tag.getTag().equals("memberID")){//Member ID
						Tag memberID=tk.next();
						members.addElement(memberID.text.trim());
						System.out.println("MEMBERID : "+memberID.text.trim());
					}
					else if(tag.type==64 && tag.getTag().equals("memberList")){//Member List
						Tag memberID=tk.next();
						members.addElement(memberID.text.trim());
						System.out.println("MEMBERLIST : "+memberID.text.trim());
					}
					else if(tag.type==64 && tag.getTag().equals("memberID")){
						Tag memberID=tk.next();
						members.addElement(memberID.text.trim());
						System.out.println("MEMBERID : "+memberID.text.trim());
					}
					else  if(tag.type==16 && tag.getTag().equals("chatResponce")){
						reading=false;
					}
				}catch(Exception e){reading=false;}
			}
		}catch(Exception e){}
		// After a failure, holds whatever members were collected so far, possibly none.
		return members;
	}//End of parseMembers()
}
//=============================End Of XML Parsing================//
