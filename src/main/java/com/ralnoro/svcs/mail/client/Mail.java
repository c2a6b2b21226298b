/*
 * Holds the details of one outgoing email, and can be serialized: recipients, sender, reply-to,
 * subject, text and HTML bodies, charset, attachments and inline data. Recipients and senders may
 * be given as comma-separated strings, lists or arrays, or as MailAddress objects. The address
 * getters return MailAddress values that were set explicitly, and otherwise build new ones from
 * the string fields on each call. The sender and reply-to strings pass through validateAddress,
 * which tries to repair an address that fails to parse by using the local host name.
 */
package com.ralnoro.svcs.mail.client;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.log4j.Logger;

/**
 * Contains details into mail
 * 
 */
public class Mail implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(Mail.class);

    /** Recipient of the email */
    private String[] to;
    private String[] cc;
    private String[] bcc;
    private String replyTo;
    private String from;
    private String subject;
    private String textMessage;
    private String htmlMessage;
    private String charset;
    /**
     * When set, these take precedence over the matching string fields in the address getters,
     * although getTo, getCC and getBCC still return the raw strings.
     */
    private MailAddress[] toAddresses;
    private MailAddress[] ccAddresses;
    private MailAddress[] bccAddresses;
    private MailAddress fromAddress;
    private MailAddress replyToAddress;

    /** Keep track of all the attachments */
    private Map attachments;
    /** Keep track of all the inline files */
    private Map inline;

    /**
     * Subject and text default to empty strings, while HTML, charset and every address start as
     * null.
     */
    public Mail() {
        this.setSubject("");
        this.setTextMessage("");
        this.attachments = new HashMap();
        this.inline = new HashMap();
    }

    /**
     * A second attachment under the same name replaces the first one, because names are the
     * HashMap keys.
     */
    public void addAttachment(String name, byte[] attachment) {
        this.attachments.put(name, attachment);
    }

    /**
     * Returns the live map rather than a copy, so changes made by callers alter this mail.
     */
    public Map getAttachments() {
        return this.attachments;
    }

    /**
     * Keyed by the data's own name, so a duplicate name replaces the earlier entry; a null
     * argument throws NullPointerException.
     */
    public void addInline(InlineData data) {
        this.inline.put(data.getName(), data);
    }

    public Map getInline() {
        return this.inline;
    }

    /**
     * Every element must be a String, otherwise toArray throws ArrayStoreException.
     */
    public void setTo(List to) {
        this.setTo((String[]) to.toArray(new String[0]));
    }

    public void setTo(String to) {
        this.setTo(stringArray(to));
    }

    public void setTo(String[] to) {
        this.to = to;
    }

    /**
     * When no MailAddress array was set, each call builds fresh objects from the strings, so edits
     * to the returned objects are not kept.
     */
    public MailAddress[] getToAddresses() {
        return getAddressArray(toAddresses, this.to);
    }

    public void setToAddresses(MailAddress[] toAddresses) {
        this.toAddresses = toAddresses;
    }

    public String[] getTo() {
        return this.to;
    }

    public void setCC(String cc) {
        this.setCC(stringArray(cc));
    }

    public void setCC(String[] cc) {
        this.cc = cc;
    }

    public String[] getCC() {
        return this.cc;
    }

    public MailAddress[] getCcAddresses() {
        return getAddressArray(ccAddresses, this.cc);
    }

    public void setCcAddresses(MailAddress[] ccAddresses) {
        this.ccAddresses = ccAddresses;
    }

    public void setBCC(String bcc) {
        this.setBCC(stringArray(bcc));
    }

    public void setBCC(String[] bcc) {
        this.bcc = bcc;
    }

    public String[] getBCC() {
        return this.bcc;
    }

    public MailAddress[] getBccAddresses() {
        return getAddressArray(bccAddresses, this.bcc);
    }

    public void setBccAddresses(MailAddress[] bccAddresses) {
        this.bccAddresses = bccAddresses;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * getReplyTo returns null only when no reply-to string is set, so the sender is repaired only
     * in that case and is otherwise returned exactly as stored.
     */
    public String getFrom() {
        if (null == this.getReplyTo()) {
            return validateAddress(from);
        } else {
            return from;
        }
    }

    public MailAddress getFromAddress() {
        return getAddress(this.fromAddress, this.from);
    }

    public void setFromAddress(MailAddress fromAddress) {
        this.fromAddress = fromAddress;
    }

    public void setReplyToAddress(MailAddress address) {
        this.replyToAddress = address;
    }

    public MailAddress getReplyToAddress() {
        return getAddress(this.replyToAddress, this.replyTo);
    }

    /**
     * An explicitly set address wins; otherwise the string is wrapped in a new MailAddress; null
     * comes back when both are null.
     */
    private MailAddress getAddress(MailAddress address, String string) {
        if ((null == address) && (null != string)) {
            address = new MailAddress();
            address.setAddress(string);
        }
        return address;
    }

    /**
     * Produces one MailAddress per string, in the same order; a supplied array is returned as it
     * is.
     */
    private MailAddress[] getAddressArray(MailAddress[] addresses, String[] strings) {
        if (null == addresses) {
            if (null == strings) {
                return null;
            }
            addresses = new MailAddress[strings.length];
            for (int i = 0; i < addresses.length; i++) {
                addresses[i] = new MailAddress();
                addresses[i].setAddress(strings[i]);
            }
        }
        return addresses;
    }

    public void setSubject(String subj) {
        this.subject = subj;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setTextMessage(String msg) {
        this.textMessage = msg;
    }

    public String getTextMessage() {
        return this.textMessage;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getCharset() {
        return this.charset;
    }

    public String getHtmlMessage() {
        return htmlMessage;
    }

    public void setHtmlMessage(String htmlMessage) {
        this.htmlMessage = htmlMessage;
    }

    public String getReplyTo() {
        return validateAddress(this.replyTo);
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    /**
     * String.split drops trailing empty pieces, so "a,b," gives two elements, while "" gives one
     * empty element.
     */
    protected static String[] stringArray(String s) {
        if (s == null) {
            return null;
        }
        return (s.split(","));
    }

    /**
     * An address that InternetAddress accepts is returned unchanged, and null stays null.
     */
    public static String validateAddress(String address) {
        if (address == null) {
            return null;
        } else {
            try {
                new InternetAddress(address);
            } catch (AddressException e) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Provided FROM address, '" + address + "', is invalid. Attempting to create valid address using localhost information.");
                }
                try {
                    // Rebuild the address from its local part and this machine's host name
                    InetAddress localHost = InetAddress.getLocalHost();
                    String hostname = localHost.getHostName();
                    // Keeps the text before the first "@" (or the whole string if there is none),
                    // then appends this host's name; for example "john smith@bad host" on host
                    // "box1" becomes "john_smith@box1".
                    int atIndex = address.indexOf("@");
                    String tempFrom = (atIndex == -1) ? address : address.substring(0, atIndex);
                    address = tempFrom + "@" + hostname;
                    address = address.replaceAll(" ", "_");
                } catch (UnknownHostException ue) {
                    // If the host name cannot be found, the original invalid address is returned
                    // unchanged.
                    logger.error("Unable to validate the from address due to exception." + ue);
                }
            }
            return address;
        }
    }

    /**
     * Goes through the address getters, so recipients given only as strings still appear; the
     * sender shown here has not been through validateAddress.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("Mail: ");
        String from = (null == this.getFromAddress()) ? "null" : this.getFromAddress().toString();
        String reply = (null == this.getReplyToAddress()) ? "null" : this.getReplyToAddress().toString();
        sb.append("from=").append(from).append("; ");
        sb.append("replyTo=").append(reply).append("; ");
        sb.append("to=").append(arrayToCommaDelimitedString(this.getToAddresses())).append("; ");
        sb.append("cc=").append(arrayToCommaDelimitedString(this.getCcAddresses())).append("; ");
        sb.append("bcc=").append(arrayToCommaDelimitedString(this.getBccAddresses())).append("; ");
        sb.append("subject=").append(this.subject).append("; ");
        sb.append("text=").append(this.textMessage).append("; ");
        sb.append("html=").append(this.htmlMessage);
        return sb.toString();
    }

    /**
     * Writes "null" for a missing array and joins the entries with commas and no spaces.
     */
    private String arrayToCommaDelimitedString(final MailAddress[] addresses) {
        if (null == addresses) {
            return "null";
        }
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < addresses.length; i++) {
            b.append(addresses[i].toString());
            if (i < (addresses.length - 1)) {
                b.append(",");
            }
        }
        return b.toString();
    }
}
