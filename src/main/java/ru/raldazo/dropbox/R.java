package ru.raldazo.dropbox;

/**
 * Контэйнер всех ресурсов
 */
public final class R {

	public static final class raw{
		public static final int keystore = 0x7f060002;
	}
	public static final class string{
		public static final int app_name = 0x7f070075;
		public static final int keystore_pass = 0x7f0700a9;
	}
}
