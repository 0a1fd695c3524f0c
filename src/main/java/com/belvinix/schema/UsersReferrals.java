/*
 * Holds a reply made of two vectors and a total: referral entries in users, user objects in
 * referrals, and then an int. parse checks the already-read magic against MAGIC and only then
 * builds an instance and reads its body. serialize writes MAGIC followed by the same layout that
 * deserialize reads.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class UsersReferrals extends TlObject {
    public static int MAGIC = 1620001;

    public ArrayList<UserReferral> users = new ArrayList<>();
    public ArrayList<User> referrals = new ArrayList<>();
    /**
     * total is read from the stream, not computed from the list sizes, so it need not equal either
     * of them.
     */
    public int total;

    public static UsersReferrals parse(Serializer in, int magic, boolean bare) {
        // A mismatched magic throws when bare is true and otherwise returns null, which
        // GetReferralsRequest passes on as its response.
        if (MAGIC == magic) {
            UsersReferrals res = new UsersReferrals();
            res.deserialize(in, bare);
            return res;
        }
        if (bare) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.UsersReferrals", magic));
        }
        return null;
    }

    @Override
    public void serialize(Serializer out) {
        out.writeInt(MAGIC);
        out.writeInt(ObjectVector.vectorMagic);
        int count = users.size();
        out.writeInt(count);
        for (int i = 0; i < count; i++) {
            users.get(i).serialize(out);
        }
        out.writeInt(ObjectVector.vectorMagic);
        count = referrals.size();
        out.writeInt(count);
        for (int i = 0; i < count; i++) {
            referrals.get(i).serialize(out);
        }
        out.writeInt(total);
    }

    @Override
    public void deserialize(Serializer in, boolean bare) {
        int magic = in.readInt();
        // With bare false a bad header returns early, leaving the lists partly filled and total at
        // 0 on an instance built by parse.
        if (magic != ObjectVector.vectorMagic) {
            if (bare) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }
            return;
        }
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            // A null entry ends the whole body read, so the referrals vector and total are not
            // read.
            UserReferral object = UserReferral.fromReader(in, in.readInt(), bare);
            if (object == null) {
                return;
            }
            users.add(object);
        }

        magic = in.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (bare) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }
            return;
        }
        count = in.readInt();
        for (int i = 0; i < count; i++) {
            User object = User.parse(in, in.readInt(), bare);
            if (object == null) {
                return;
            }
            referrals.add(object);
        }

        total = in.readInt();
    }
}
