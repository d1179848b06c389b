/*
 * Stand-in for the Java Cloud Service SDK's oracle.cloud.paas.client.cli.bean.ApplicationLogRecord:
 * one log record of a service instance (<msg> with date_time, type, level, text, suppl_detail).
 */
package oracle.cloud.paas.client.cli.bean;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class ApplicationLogRecord {
    @XmlElement(name = "date_time")
    private Date dateTime;
    private String type;
    private String level;
    private String text;
    private String suppl_detail;

    public Date getDateTime() {
        return dateTime;
    }

    public String getType() {
        return type;
    }

    public String getLevel() {
        return level;
    }

    public String getText() {
        return text;
    }

    public String getSuppl_detail() {
        return suppl_detail;
    }
}
