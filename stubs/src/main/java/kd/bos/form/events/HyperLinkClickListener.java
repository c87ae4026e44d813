// Stand-in for the platform's HyperLinkClickListener: told when a grid link is clicked.
package kd.bos.form.events;

public interface HyperLinkClickListener {
    void hyperLinkClick(HyperLinkClickEvent evt);
}
