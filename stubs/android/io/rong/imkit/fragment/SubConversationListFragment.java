// Stand-in for the Rong Cloud IMKit (io.rong.imkit.fragment.SubConversationListFragment): the
// conversation list of the types named in the URI's "type" parameter (comma separated), else in
// that of the URI its activity was opened with (a folded row's sub-list; all types when neither
// names one), one row per conversation. See ConversationListFragment.
package io.rong.imkit.fragment;

import android.net.Uri;

import io.rong.imlib.model.Conversation;

import java.util.List;
import java.util.Set;

public class SubConversationListFragment extends ConversationListFragment {

    @Override
    protected void readTypes(Uri uri, List<Conversation.ConversationType> types,
                             Set<Conversation.ConversationType> gathered) {
        String param = uri == null ? null : uri.getQueryParameter("type");
        for (String name : param == null ? new String[0] : param.split(",")) {
            for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
                if (type.getName().equalsIgnoreCase(name.trim()) || type.name().equalsIgnoreCase(name.trim())) {
                    types.add(type);
                }
            }
        }
        Uri opened = getActivity() == null ? null : getActivity().getIntent().getData();
        if (types.isEmpty() && opened != null && !opened.equals(uri)) {
            readTypes(opened, types, gathered);
        }
    }
}
