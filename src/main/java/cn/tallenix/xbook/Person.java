/*
 * Describes a book contributor by an ORID id, a name, a locale and one of the ROLE_ codes; only
 * the name can change after construction.
 */
package cn.tallenix.xbook;

import java.util.Locale;

public class Person {
	public static final int ROLE_OTHERS = 0;

	public static final int ROLE_FIRST_AUTHOR = 1;

	public static final int ROLE_SECONDARY_AUTHOR = 2;

	public static final int ROLE_COMPILER = 3;
	
	public static final int ROLE_INTERPRETER = 4;

	public static final int ROLE_ILLUSTRATOR = 5;
	
	public static final int ROLE_NARRATOR = 6;

	public static final int ROLE_CHIEF_EDITOR = 7;

	public static final int ROLE_EDITOR = 8;
	
	private final ORID id;
	private String name;
	private Locale locale;
	private int role;

	public Person(ORID id, Locale locale, int role) {
		this.id = id;
		this.role = role;
		this.locale = locale;
	}

	/**
	 * Leaves locale null and role 0, which equals ROLE_OTHERS.
	 */
	public Person(ORID id) {
		this.id = id;
	}

	public ORID getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The name is set only here, since neither constructor takes one.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public Locale getLocale() {
		return locale;
	}
	
	public int getRole() {
		return role;
	}
}
