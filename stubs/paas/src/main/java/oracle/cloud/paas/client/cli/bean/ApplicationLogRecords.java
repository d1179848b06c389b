/*
 * Stand-in for the Java Cloud Service SDK's oracle.cloud.paas.client.cli.bean.ApplicationLogRecords:
 * the XML form of a service instance's log records, <records><msg>...</msg>...</records>, read with JAXB.
 */
package oracle.cloud.paas.client.cli.bean;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "records")
@XmlAccessorType(XmlAccessType.FIELD)
public class ApplicationLogRecords {
    @XmlElement(name = "msg")
    private List<ApplicationLogRecord> msg = new ArrayList<>();

    public List<ApplicationLogRecord> getMsg() {
        return msg;
    }
}
