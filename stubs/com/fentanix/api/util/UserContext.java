// Stand-in for the Content Engine client API. Sign-in is not rebuilt: the subject only holds the
// user's name, and this thread's context keeps the subjects pushed onto it.
package com.fentanix.api.util;

import com.fentanix.api.core.Connection;

import java.security.Principal;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.security.auth.Subject;

public class UserContext
{
	private static final ThreadLocal<UserContext> current = ThreadLocal.withInitial(UserContext::new);
	private final Deque<Subject> subjects = new ArrayDeque<Subject>();

	public static Subject createSubject(Connection connection, String user, String password, String stanza)
	{
		Subject subject = new Subject();
		subject.getPrincipals().add((Principal) () -> user);
		return subject;
	}

	public static UserContext get()
	{
		return current.get();
	}

	public void pushSubject(Subject subject)
	{
		subjects.push(subject);
	}
}
