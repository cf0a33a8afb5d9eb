package glnk.io;

/**
 * Stand-in for the P2P SDK's service provider base class: hands a channel the handle of the
 * service it runs on (the handle DataChannel gives native_setup).
 */
public abstract class GlnkServiceProvider {
	protected long provide(int user, GlnkService service) {
		return service.handle(user);
	}
}
