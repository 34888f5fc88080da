package com.gardavik.viewmodels.profile;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.gardavik.models.document.DocumentType;
import com.gardavik.models.loan.FileModel;
import com.gardavik.repository.profile.ProfileRepository;

import java.util.ArrayList;

/**
 * The profile screen's document types, and the documents it saves.
 */
public class UserProfileViewModel extends ViewModel {
    private final ProfileRepository repository;

    public UserProfileViewModel(ProfileRepository repository) {
        this.repository = repository;
    }

    public static class UserProfileViewModelFactory implements ViewModelProvider.Factory {
        private final ProfileRepository repository;

        public UserProfileViewModelFactory(ProfileRepository repository) {
            this.repository = repository;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new UserProfileViewModel(repository);
        }
    }

    public void refreshUserProfiles(Context context) {
        repository.loadDocumentTypes();
    }

    public LiveData<ArrayList<DocumentType>> getUserProfiles() {
        return repository.getDocumentTypes();
    }

    public void uploadFileModels(Context context, ArrayList<FileModel> files) {
        repository.saveDocuments(files);
    }
}
