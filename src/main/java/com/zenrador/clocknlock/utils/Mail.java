/*
 * Setters collect recipients, sender, subject and body, and send then builds a JavaMail session
 * with SMTP auth and STARTTLS on. The session authenticates with the user and password given to
 * the constructor. setTo must be called before send, because send reads to.length.
 */
package com.zenrador.clocknlock.utils;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain text mail over SMTP (Config.SMTP_HOST and SMTP_PORT), authenticated as the given
 * user.
 */
public class Mail {

	private String user;
	private String password;
	private String[] to;
	private String from;
	private String subject;
	private String body;

	public Mail(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public void setTo(String[] to) {
		this.to = to;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * Only ever returns true; a bad address or a failed transport comes out as an exception, not
	 * as false.
	 */
	public boolean send() throws Exception {
		Properties props = new Properties();
		// Config's host and port are read on each send, so values assigned before the call take
		// effect, as SendMailActivityTest does to reach a local server.
		props.put("mail.smtp.host", Config.SMTP_HOST);
		props.put("mail.smtp.port", String.valueOf(Config.SMTP_PORT));
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.starttls.enable", "true");
		// The session calls this authenticator for credentials because mail.smtp.auth is true.
		Session session = Session.getInstance(props, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(user, password);
			}
		});

		MimeMessage msg = new MimeMessage(session);
		msg.setFrom(new InternetAddress(from));
		// Each recipient string is parsed into an InternetAddress, and a malformed one throws
		// before Transport.send is reached.
		InternetAddress[] addresses = new InternetAddress[to.length];
		for (int i = 0; i < to.length; i++) {
			addresses[i] = new InternetAddress(to[i]);
		}
		msg.setRecipients(Message.RecipientType.TO, addresses);
		msg.setSubject(subject);
		msg.setText(body);
		Transport.send(msg);
		return true;
	}
}
