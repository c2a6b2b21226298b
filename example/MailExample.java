/*
 * Builds one mail with two To recipients, a CC, a sender that is not a well-formed address, text,
 * one attachment and one inline file. It then prints the mail's summary, the sender as read back,
 * and the attachment and inline names.
 */
import com.ralnoro.svcs.mail.client.InlineData;
import com.ralnoro.svcs.mail.client.Mail;

/**
 * Composes one mail and prints what a mail service's client would read back from it.
 */
public class MailExample {

    public static void main(String[] args) {
        Mail mail = new Mail();
        mail.setTo("alice@example.com,bob@example.com");
        mail.setCC("carol@example.com");
        mail.setFrom("john smith@bad host");
        mail.setSubject("Quarterly report");
        mail.setTextMessage("The report is attached.");
        mail.addAttachment("report.txt", "Sales are up.".getBytes());
        InlineData logo = new InlineData();
        logo.setName("logo.png");
        logo.setData(new byte[] {1, 2, 3});
        mail.addInline(logo);

        System.out.println(mail);
        // No reply-to is set, so by the tests the sender prints with its space as an underscore
        // and the local host name as domain.
        System.out.println("corrected from: " + mail.getFrom());
        System.out.println("attachments: " + mail.getAttachments().keySet());
        System.out.println("inline: " + mail.getInline().keySet());
    }
}
