/*
 * JUnit 4 tests of Mail's contract, built only from its public setters and getters. They check how
 * recipient strings, arrays and lists become string arrays and address objects, and how a
 * malformed sender is corrected. They also check that attachments and inline files are keyed by
 * name, what the summary string looks like, and that a composed mail survives a Java serialization
 * round trip.
 */
package com.ralnoro.svcs.mail.client;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.Test;

public class MailTest {

    /**
     * Wraps a string in a MailAddress for tests that set address objects directly.
     */
    private static MailAddress address(String s) {
        MailAddress a = new MailAddress();
        a.setAddress(s);
        return a;
    }

    private static InlineData inline(String name, byte[] data) {
        InlineData d = new InlineData();
        d.setName(name);
        d.setData(data);
        return d;
    }

    @Test
    public void recipientsFromCommaStringArrayAndList() {
        Mail mail = new Mail();
        mail.setTo("a@x.com, b@y.com");
        assertArrayEquals(new String[] {"a@x.com", " b@y.com"}, mail.getTo());
        mail.setCC(new String[] {"c@x.com"});
        assertArrayEquals(new String[] {"c@x.com"}, mail.getCC());
        mail.setBCC("d@x.com,e@x.com");
        assertArrayEquals(new String[] {"d@x.com", "e@x.com"}, mail.getBCC());
        mail.setTo(Arrays.asList("f@x.com", "g@x.com"));
        assertArrayEquals(new String[] {"f@x.com", "g@x.com"}, mail.getTo());
    }

    @Test
    public void addressObjectsFromStringsUnlessSetExplicitly() {
        Mail mail = new Mail();
        // Before any setter runs, the address getters return null rather than empty arrays.
        assertNull(mail.getToAddresses());
        assertNull(mail.getFromAddress());
        mail.setTo("a@x.com,b@x.com");
        mail.setCC("c@x.com");
        mail.setBCC("d@x.com");
        mail.setFrom("f@x.com");
        mail.setReplyTo("r@x.com");
        MailAddress[] to = mail.getToAddresses();
        assertEquals("a@x.com", to[0].getAddress());
        assertEquals("b@x.com", to[1].getAddress());
        assertEquals("c@x.com", mail.getCcAddresses()[0].getAddress());
        assertEquals("d@x.com", mail.getBccAddresses()[0].getAddress());
        assertEquals("f@x.com", mail.getFromAddress().getAddress());
        assertEquals("r@x.com", mail.getReplyToAddress().getAddress());

        MailAddress[] explicit = {address("z@x.com")};
        mail.setToAddresses(explicit);
        MailAddress from = address("sender@x.com");
        mail.setFromAddress(from);
        // Address objects that are set directly are returned as the same instances, not rebuilt
        // from the strings.
        assertSame(explicit, mail.getToAddresses());
        assertSame(from, mail.getFromAddress());
    }

    @Test
    public void senderCorrectedWithHostNameOnlyWithoutReplyTo() throws Exception {
        // The corrected domain depends on the machine's host name, so the expected value is
        // computed at run time.
        String host = InetAddress.getLocalHost().getHostName();
        assertEquals("a@x.com", Mail.validateAddress("a@x.com"));
        // The space in the local part becomes an underscore, and the unusable host is replaced by
        // the local host name; an input without "@" gets that host appended.
        assertEquals("john_smith@" + host, Mail.validateAddress("john smith@bad host"));
        assertEquals("john_smith@" + host, Mail.validateAddress("john smith"));
        assertNull(Mail.validateAddress(null));

        Mail mail = new Mail();
        mail.setFrom("john smith@bad host");
        assertEquals("john_smith@" + host, mail.getFrom());
        // Once a reply-to exists, getFrom returns the raw sender and the correction moves to the
        // reply-to address.
        mail.setReplyTo("reply me@bad host");
        assertEquals("john smith@bad host", mail.getFrom());
        assertEquals("reply_me@" + host, mail.getReplyTo());
    }

    @Test
    public void attachmentWithSameNameReplacesEarlierBytes() {
        Mail mail = new Mail();
        mail.addAttachment("a.txt", new byte[] {1});
        mail.addAttachment("b.txt", new byte[] {2});
        // Three adds under two names leave two entries, and "a.txt" holds the last bytes, {3}.
        mail.addAttachment("a.txt", new byte[] {3});
        assertEquals(2, mail.getAttachments().size());
        assertArrayEquals(new byte[] {3}, (byte[]) mail.getAttachments().get("a.txt"));
    }

    @Test
    public void inlineKeyedByNameAndRepeatedNameReplaces() {
        Mail mail = new Mail();
        InlineData second = inline("logo.png", new byte[] {2});
        mail.addInline(inline("logo.png", new byte[] {1}));
        // Inline files are keyed by their own name, so the second "logo.png" replaces the first
        // and is stored as the same instance.
        mail.addInline(second);
        assertEquals(1, mail.getInline().size());
        assertSame(second, mail.getInline().get("logo.png"));
    }

    @Test
    public void summaryShowsAllFields() {
        Mail mail = new Mail();
        // An empty mail prints null for every address field and html, but empty text for subject
        // and text.
        assertEquals("Mail: from=null; replyTo=null; to=null; cc=null; bcc=null; subject=; text=; html=null",
                mail.toString());
        mail.setFrom("f@x.com");
        mail.setReplyTo("r@x.com");
        mail.setTo("a@x.com,b@x.com");
        mail.setCcAddresses(new MailAddress[] {address("c@x.com")});
        mail.setBCC("d@x.com");
        mail.setSubject("Hi");
        mail.setTextMessage("text");
        mail.setHtmlMessage("<p>html</p>");
        // The cc part comes from address objects set directly, and the expected text is joined
        // with commas as the strings are.
        assertEquals("Mail: from=f@x.com; replyTo=r@x.com; to=a@x.com,b@x.com; cc=c@x.com; bcc=d@x.com;"
                + " subject=Hi; text=text; html=<p>html</p>", mail.toString());
    }

    @Test
    public void composedMailSurvivesSerialization() throws Exception {
        Mail mail = new Mail();
        mail.setToAddresses(new MailAddress[] {address("a@x.com")});
        mail.setFromAddress(address("f@x.com"));
        mail.setSubject("Hi");
        mail.addAttachment("a.txt", new byte[] {1, 2});
        mail.addInline(inline("logo.png", new byte[] {3}));

        // The mail is written to an in-memory byte array and read back, which needs every
        // reachable field to be serializable.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(mail);
        out.close();
        Mail copy = (Mail) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        // The matching summary, attachment bytes and inline file show that addresses, strings and
        // both maps survive the round trip.
        assertEquals(mail.toString(), copy.toString());
        assertArrayEquals(new byte[] {1, 2}, (byte[]) copy.getAttachments().get("a.txt"));
        InlineData logo = (InlineData) copy.getInline().get("logo.png");
        assertEquals("logo.png", logo.getName());
        assertArrayEquals(new byte[] {3}, logo.getData());
    }
}
