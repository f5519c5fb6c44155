package app.obdato;

/**
 * A media attachment of a TribeMsgItemBean. No field of it is read yet.
 */
public class MediaItemBean {
	public MediaItemBean() {
	}
}
