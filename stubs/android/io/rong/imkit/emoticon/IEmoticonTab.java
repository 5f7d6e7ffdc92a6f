// Stand-in for the Rong Cloud IMKit (io.rong.imkit.emoticon.IEmoticonTab): an emoticon tab an
// extension module may supply. The app supplies none and the stand-in input bar has no emoticon
// panel, so the type carries no members.
package io.rong.imkit.emoticon;

public interface IEmoticonTab {
}
