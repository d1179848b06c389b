package oracle.eclipse.tools.cloud.messaging;

import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ExceptionParser 
{
    public static String parseExceptionMessage( Exception e )
    {
        //If the <error> is not the last text in the message remove the rest
        //This part of the original message is for internal use
        String originalMsg = e.getMessage();
        
        if( originalMsg == null )
        {
            return e.toString();
        }
        
        int i = originalMsg.indexOf( "<?xml "  );
        if (i == -1)
        {
            return originalMsg;
        }
        
        try
        {
        String msg = originalMsg.substring( i );
        
        String pattern = "</error>\\s(.*?)Content-Type";
        Pattern r = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher m = r.matcher(msg);
        if (m.find())
        {
            msg = msg.substring(0, msg.indexOf("</error>") + 8);
        }
        
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        // the message comes from a remote server, so no DTDs or external entities
        docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        docBuilderFactory.setXIncludeAware(false);
        docBuilderFactory.setExpandEntityReferences(false);
        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
        InputSource is = new InputSource( new StringReader( msg ) );
        Document doc = docBuilder.parse(is);
        
        NodeList nl = doc.getElementsByTagName("httpStatusCode");
        NodeList nl2 = doc.getElementsByTagName("errorMessage");
        
        if (nl.getLength() == 0 || nl2.getLength() == 0)
        {
            //could not parse the stream if either is empty
            return originalMsg;
        }

        StringBuilder buf = new StringBuilder();
        buf.append("HTTP Status code ");
        buf.append(nl.item(0).getTextContent());
        buf.append("\n");
        buf.append(nl2.item(0).getTextContent());
        
        return buf.toString();
        }
        catch (Exception e1)
        {
            return originalMsg;
        }
    }
}
