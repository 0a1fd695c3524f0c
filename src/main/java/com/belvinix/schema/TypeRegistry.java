/*
 * Maps constructor ids to classes so an object can be built from an id read off the stream.
 * createObject looks up the id, creates an instance through the no-argument constructor and lets
 * it deserialize the rest. The table is filled in the constructor, and getInstance returns one
 * lazily created shared instance.
 */
package com.belvinix.schema;

import android.util.SparseArray;

import com.belvinix.logging.FileLog;

public class TypeRegistry {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile TypeRegistry instance;
    private SparseArray<Class> constructors = new SparseArray<>();

    public static TypeRegistry getInstance() {
        // On the common path the local copy reads the volatile field once. The second check inside
        // the lock stops two threads that both saw null from each creating an instance.
        TypeRegistry localInstance = instance;
        if (localInstance == null) {
            synchronized (TypeRegistry.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new TypeRegistry();
                }
            }
        }
        return localInstance;
    }

    public TlObject createObject(Serializer stream, int constructor, boolean exception) {
        // For an unregistered id SparseArray gives null, and null is returned without reading,
        // whatever exception says.
        Class obj = constructors.get(constructor);
        TlObject request = null;
        if (obj != null) {
            try {
                // Needs an accessible no-argument constructor. Failures, including a class that is
                // not a TlObject, are logged and give null.
                request = (TlObject) obj.newInstance();
            } catch (Throwable e) {
                FileLog.logException(e);
                request = null;
            }

            if (request != null) {
                request.deserialize(stream, exception);
                return request;
            }
        }
        return null;
    }

    /**
     * Keys come from each class's own id field; a repeated key would leave only the class put
     * last.
     */
    public TypeRegistry() {
        constructors.put(SearchRequest.CONSTRUCTOR_ID, SearchRequest.class);
        constructors.put(MixedVector.MAGIC, MixedVector.class);
        constructors.put(PeerRange.constructorId, PeerRange.class);
        constructors.put(UpdateBox.updateMagic, UpdateBox.class);
        constructors.put(UserStatusUpdate.CONSTRUCTOR_ID, UserStatusUpdate.class);
        constructors.put(UserStatusUpdateSimple.CONSTRUCTOR_ID, UserStatusUpdateSimple.class);
        constructors.put(IdsContainer.classId, IdsContainer.class);
        constructors.put(UserSetting.MAGIC, UserSetting.class);
        constructors.put(UpdateIdList.CONSTRUCTOR_ID, UpdateIdList.class);
        constructors.put(IntMessage.CONSTRUCTOR_ID, IntMessage.class);
        constructors.put(ExtendedInputRecord.constructorId, ExtendedInputRecord.class);
        constructors.put(MediaRequest.magic, MediaRequest.class);
        constructors.put(PageRequest.magic, PageRequest.class);
        constructors.put(SettingsNote.constructorId, SettingsNote.class);
        constructors.put(SettingsSnapshot.constructorId, SettingsSnapshot.class);
        constructors.put(SingleItemContainer.classId, SingleItemContainer.class);
        constructors.put(MediaContainer.classId, MediaContainer.class);
        constructors.put(UpdateIntValue.MAGIC, UpdateIntValue.class);
        constructors.put(WebPageUpdate.CONSTRUCTOR_ID, WebPageUpdate.class);
        constructors.put(UpdateUserIdValue.MAGIC, UpdateUserIdValue.class);
        constructors.put(TtlDays.CONSTRUCTOR_ID, TtlDays.class);
        constructors.put(Settings.CONSTRUCTOR_ID, Settings.class);
        constructors.put(UpdateStringValue.MAGIC, UpdateStringValue.class);
        constructors.put(PersonalStatusSetup.magic, PersonalStatusSetup.class);
        constructors.put(ProfileUpdate.magic, ProfileUpdate.class);
        constructors.put(IntListContainer.classId, IntListContainer.class);
        constructors.put(IntListResult.constructorId, IntListResult.class);
    }
}
