package com.jalroria.appgalgo;

import android.os.Handler;
import android.os.Looper;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain e-mail by SMTP on its own thread and answers on the main thread.
 * The server comes from the settings (System properties) galgo.smtp.host, galgo.smtp.puerto,
 * galgo.smtp.usuario, galgo.smtp.contrasena and galgo.smtp.remitente; with none set it uses an
 * SMTP server on this machine without authentication.
 */
public class EmailHelper {

    public interface EmailResultListener {
        void onSuccess();
        void onFailure(Exception e);
    }

    public static void enviar(String para, String asunto, String cuerpo, EmailResultListener listener) {
        Handler principal = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                Properties props = new Properties();
                props.put("mail.smtp.host", System.getProperty("galgo.smtp.host", "localhost"));
                props.put("mail.smtp.port", System.getProperty("galgo.smtp.puerto", "25"));
                String usuario = System.getProperty("galgo.smtp.usuario", "");
                props.put("mail.smtp.auth", String.valueOf(!usuario.isEmpty()));
                MimeMessage mensaje = new MimeMessage(Session.getInstance(props));
                mensaje.setFrom(new InternetAddress(System.getProperty("galgo.smtp.remitente", "appgalgo@localhost")));
                mensaje.setRecipients(Message.RecipientType.TO, InternetAddress.parse(para));
                mensaje.setSubject(asunto, "UTF-8");
                mensaje.setText(cuerpo, "UTF-8");
                if (usuario.isEmpty()) {
                    Transport.send(mensaje);
                } else {
                    Transport.send(mensaje, usuario, System.getProperty("galgo.smtp.contrasena", ""));
                }
                principal.post(listener::onSuccess);
            } catch (Exception e) {
                principal.post(() -> listener.onFailure(e));
            }
        }).start();
    }
}
