package com.ys7.sass.main.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.oblatix.ezdesign.modal.EDAlert;
import com.facebook.react.bridge.WritableNativeMap;
import com.yalantis.ucrop.UCrop;
import com.ys7.sass.main.R;
import com.ys7.saas.common.RemoteControlledManager;
import com.ys7.saas.common.core.router.ARouterServiceProvider;
import com.ys7.saas.common.core.router.iot_program.IoTProgramNavigator;
import com.ys7.saas.common.core.ui.YsBaseFragment;
import com.ys7.saas.common.core.ui.widget.EZDialog;
import com.ys7.saas.common.core.ui.widget.TopDialog;
import com.ys7.saas.common.core.util.ErrorDealer;
import com.ys7.saas.common.core.util.FileUtil;
import com.ys7.saas.common.core.util.ImageUtil;
import com.ys7.saas.common.core.util.PermissionHelper;
import com.ys7.saas.common.core.util.PhotoUtil;
import com.ys7.saas.common.core.util.ToastUtils;
import com.ys7.saas.common.http.bean.UserBean;
import com.ys7.saas.common.http.callback.YsCallback;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.common.http.response.AccountBaseResponse;
import com.ys7.saas.common.http.response.LoginResponse;
import com.ys7.saas.mine.ui.widget.ChoosePhotoTypeDialog;
import com.ys7.sass.account.util.UserData;
import com.ys7.saas.tools.FileUtils;
import com.ys7.saas.tools.LogUtils;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.user_sdk.http.api.impl.UserApi;
import com.ys7.user_sdk.http.request.ModifyUserInfoRequest;
import com.ys7.user_sdk.http.response.UpLoadPicInfoResponse;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

/**
 * Profile tab: shows the user's nickname and circular avatar, and lets the user rename or replace
 * the avatar by camera or gallery, then crop and upload. Its rows open the account, remote
 * control, remote session, privacy and about pages.
 */
public class CarMineFragment extends YsBaseFragment {

    private static final int PERMISSION_REQUEST_CAMERA = 2;
    private static final int PERMISSION_REQUEST_STORAGE = 3;
    private static final int REQUEST_TAKE_PHOTO = 1001;
    private static final int REQUEST_PICK_PHOTO = 1002;
    private static final int REQUEST_CODE_RESERVED = 1003;
    private LinearLayout accountSettingsLayout;
    private LinearLayout remoteControlSettingsLayout;
    private LinearLayout remoteSessionSettingsLayout;
    private LinearLayout permissionPrivacyLayout;
    private LinearLayout aboutLayout;
    private ImageView headImage;
    private ImageView cameraImage;
    private TextView userNameText;
    private ImageView editImage;
    private PermissionHelper cameraPermissionHelper;
    private PermissionHelper storagePermissionHelper;
    private ChoosePhotoTypeDialog choosePhotoDialog;
    /**
     * The same file name is used to write the camera capture, to read it back for cropping, and to
     * clear it before a new pick.
     */
    private final String avatarFileName = "avatar.jpg";
    private TopDialog permissionDialog;
    private EDAlert nickNameDialog;
    /**
     * Time of the last "unsupported while remote controlled" toast, in milliseconds since the
     * epoch. 0 until the first one.
     */
    private long lastToastTime;

    @Override
    protected int provideLayoutId() {
        return R.layout.fragment_car_mine;
    }
    private void showNickNameDialog() {
        // The dialog is cached. Cancel sets it back to null, so the next open builds a fresh one.
        // After Confirm the instance is kept, and reopening takes the else branch.
        if (nickNameDialog == null) {
            nickNameDialog = new EDAlert.Builder(requireActivity())
                    .setInputMode(true)
                    .setInputConfig("", 50, 2, "请输入昵称", UserData.getUser().getNickName(), false, false, false)
                    .setMessage(R.string.mine_car_nick_name_modity_message)
                    .enableMessageLinkSpan()
                    .setCancelable(false)
                    .setTitle(R.string.mine_car_nick_name_modity_title)
                    .setPositiveButton(getString(R.string.mine_car_confirm), getResources().getColor(R.color.brand_color), 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LogUtils.info("修改名称", nickNameDialog.getInput());
                            // Sends the current head portrait URL unchanged, so a nickname edit
                            // keeps the avatar.
                            updateUserInfo(nickNameDialog.getInput(),UserData.getUser().headPortraitUrl);
                        }
                    })
                    .setNegativeButton(getString(R.string.mine_car_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            nickNameDialog.dismiss();
                            nickNameDialog = null;
                        }
                    })
                    .show();
            // The watcher only runs when the text changes. This includes the setText in the reopen
            // branch below, which refreshes the button state for the restored nickname.
            nickNameDialog.mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // A nickname needs at least two characters
                    boolean nickNameLongEnough = s.length() >= 2;
                    if (nickNameLongEnough){
                        nickNameDialog.mPositiveButton.setEnabled(true);
                    }else {
                        nickNameDialog.mPositiveButton.setEnabled(false);
                    }
                    // A disabled Confirm button is drawn at half opacity. For example, a
                    // one-character input gives enabled=false and alpha 0.5.
                    if (nickNameDialog.mPositiveButton.isEnabled()){
                        nickNameDialog.mPositiveButton.setAlpha(1.0f);
                    }else {
                        nickNameDialog.mPositiveButton.setAlpha(0.5f);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else {
            // Restores the stored nickname, discarding any unconfirmed edit, and puts the cursor
            // at the end before showing again.
            nickNameDialog.mEditText.setText(UserData.getUser().getNickName());
            nickNameDialog.mEditText.setSelection(nickNameDialog.mEditText.getText().length());
            nickNameDialog.show();
        }
    }

    @Override
    protected void initData() {
        cameraPermissionHelper = new PermissionHelper(this, new String[]{Manifest.permission.CAMERA},
                PERMISSION_REQUEST_CAMERA);
        storagePermissionHelper = new PermissionHelper(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE},
                PERMISSION_REQUEST_STORAGE);
        // Draws the locally stored user first. loadMemberInfo then replaces it with the server
        // copy when that returns. refreshUserView writes to userNameText, so initView must already
        // have run.
        refreshUserView();
        loadMemberInfo();
    }

    @Override
    protected void initView() {
        // Views are looked up on the activity rather than on the fragment's own view. The first
        // match in the activity's hierarchy is used, so these IDs must not repeat elsewhere in
        // that activity. All must resolve, because bindClickListeners calls setOnClickListener on
        // each without a null check.
        accountSettingsLayout = requireActivity().findViewById(R.id.ll_account_settings);
        remoteControlSettingsLayout = requireActivity().findViewById(R.id.ll_remote_control_settings);
        remoteSessionSettingsLayout = requireActivity().findViewById(R.id.ll_remote_session_settings);
        permissionPrivacyLayout = requireActivity().findViewById(R.id.ll_permission_and_privacy_settings);
        aboutLayout = requireActivity().findViewById(R.id.ll_about);
        headImage=requireActivity().findViewById(R.id.ivUserHead);
        userNameText=requireActivity().findViewById(R.id.tvUserName);
        editImage=requireActivity().findViewById(R.id.iv_edit);
        cameraImage=requireActivity().findViewById(R.id.iv_camera);
        bindClickListeners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each helper only sees its own request code (2 for camera, 3 for storage). The two
        // constants must stay distinct, or both helpers would handle the same result.
        if (cameraPermissionHelper != null && requestCode == PERMISSION_REQUEST_CAMERA) {
            cameraPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (storagePermissionHelper != null && requestCode == PERMISSION_REQUEST_STORAGE) {
            storagePermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void bindClickListeners() {
        headImage.setOnClickListener(v -> showChoosePhotoDialog());
        cameraImage.setOnClickListener(v -> showChoosePhotoDialog());
        editImage.setOnClickListener(v -> {
            showNickNameDialog();
        });

        userNameText.setOnClickListener(v -> {
            showNickNameDialog();
        });


        accountSettingsLayout.setOnClickListener(v -> ARouter.getInstance().build("/mie/AccountSecurityActivity").navigation());
        remoteSessionSettingsLayout.setOnClickListener(v -> {
            WritableNativeMap data = new WritableNativeMap();
            // The autoLock flag is read fresh on each click, so the page sees the latest switch
            // state.
            data.putBoolean("autoLock", MMKVUtil.isAutoLockScreenSwitchOn());
            ARouterServiceProvider.provide(IoTProgramNavigator.IoTProgramModuleService.class, "/iot_program/rn")
                    .navigateToRn("SaaS_IoT_RemoteControl", "RemoteSessionSetting", data);
        });
        remoteControlSettingsLayout.setOnClickListener(v -> {
            // While a remote session is connected, this entry is blocked. The toast is throttled
            // to one per 3000 ms. lastToastTime starts at 0, so the first tap always shows it. A
            // second tap 2000 ms later is silent, and one at 3500 ms shows it again.
            if (RemoteControlledManager.getInstance().remoteConnected) {
                if (System.currentTimeMillis() - lastToastTime > 3000) {
                    ToastUtils.toast(R.string.remote_controlled_unsupport_operation);
                    lastToastTime = System.currentTimeMillis();
                }
                return;
            }
            WritableNativeMap data = new WritableNativeMap();
            // The strategy value is passed to the React Native page as a string, converted by
            // concatenation with "".
            data.putString("strategy", MMKVUtil.getRemoteControlledSecondConfirmStrategy() + "");
            ARouterServiceProvider.provide(IoTProgramNavigator.IoTProgramModuleService.class, "/iot_program/rn")
                    .navigateToRn("SaaS_IoT_RemoteControl", "ShowConnectModePage", data);
        });
        permissionPrivacyLayout.setOnClickListener(v -> {
            WritableNativeMap data = new WritableNativeMap();
            // The React Native page gets the current host and access token read at click time, not
            // values captured when the listener was bound.
            data.putString("host", HttpCache.getInstance().getHost());
            data.putString("accessToken", HttpCache.getInstance().getToken());
            ARouterServiceProvider.provide(IoTProgramNavigator.IoTProgramModuleService.class, "/iot_program/rn")
                    .navigateToRn("SaaS_IoT_RemoteControl", "PermissionPrivacyPage", data);
        });
        aboutLayout.setOnClickListener(v -> ARouter.getInstance().build("/mclient/SoftwareInfoActivity").navigation());
    }

    private void showChoosePhotoDialog() {
        // Runs on every tap of the avatar or camera icon, before the user picks a source, so the
        // old file is removed even if the dialog is then dismissed.
        new File(ImageUtil.getPicturePath(avatarFileName)).delete();
        if (choosePhotoDialog == null) {
            choosePhotoDialog = new ChoosePhotoTypeDialog(requireActivity(), new ChoosePhotoTypeDialog.OnSelectPhotoTypeListener() {
                @Override
                public void onSelectPhoto() {
                    if (!storagePermissionHelper.checkSelfPermission(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE})) {
                        // This top banner stays up while the system prompt is shown. Every outcome
                        // below dismisses it: grant, or either button of the follow-up dialog.
                        permissionDialog = TopDialog.show(requireActivity(),getResources().getString(R.string.permission_storage_title),getResources().getString(R.string.permission_storage_upload_image,"示例应用"));
                        storagePermissionHelper.request(new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onIndividualPermissionGranted(String[] grantedPermission) {
                                // If only some of the two storage permissions were granted, the
                                // same callback asks again. This repeats for as long as the grant
                                // stays partial.
                                storagePermissionHelper.request(this);
                            }

                            @Override
                            public void onPermissionDenied() {
                                // Not cancelable, so the user must pick Settings or Cancel. Either
                                // one also clears the top banner.
                                new EZDialog.Builder(requireActivity())
                                        .setTitle(getResources().getString(R.string.ez_saas_mine_personal_perssion_apply))
                                        .setMessage(getResources().getString(R.string.permission_storage_upload_image,"示例应用"))
                                        .setPositiveButton(R.string.ez_saas_mine_alert_personal_go_set, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (permissionDialog != null && permissionDialog.isShowing()) {
                                                    permissionDialog.dismiss();
                                                }
                                                dialog.dismiss();
                                                Intent intent = new Intent();
                                                // The intent is started from a fragment with the
                                                // activity's package. APPLICATION_DETAILS_SETTINGS
                                                // with a "package" URI opens this app's own settings
                                                // page.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                                intent.setData(Uri.fromParts("package", requireActivity().getPackageName(), null));
                                                startActivity(intent);
                                            }
                                        }).setNegativeButton(R.string.ys_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (permissionDialog != null && permissionDialog.isShowing()) {
                                            permissionDialog.dismiss();
                                        }
                                        dialog.dismiss();
                                    }
                                }).setCancelable(false).create().show();
                            }

                            @Override
                            public void onPermissionDeniedBySystem() {
                                new EZDialog.Builder(requireActivity())
                                        .setTitle(getResources().getString(R.string.ez_saas_mine_personal_perssion_apply))
                                        .setMessage(getResources().getString(R.string.permission_storage_upload_image,"示例应用"))
                                        .setPositiveButton(R.string.ez_saas_mine_alert_personal_go_set, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (permissionDialog != null && permissionDialog.isShowing()) {
                                                    permissionDialog.dismiss();
                                                }
                                                dialog.dismiss();
                                                Intent intent = new Intent();
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                                intent.setData(Uri.fromParts("package", requireActivity().getPackageName(), null));
                                                startActivity(intent);
                                            }
                                        }).setNegativeButton(R.string.ys_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (permissionDialog != null && permissionDialog.isShowing()) {
                                            permissionDialog.dismiss();
                                        }
                                        dialog.dismiss();
                                    }
                                }).setCancelable(false).create().show();
                            }

                            @Override
                            public void onPermissionGranted() {
                                if (permissionDialog != null && permissionDialog.isShowing()) {
                                    permissionDialog.dismiss();
                                }
                                // Opened only after the top banner is gone, so it does not cover
                                // the file picker.
                                PhotoUtil.gotoPhoneFile(requireActivity(), REQUEST_PICK_PHOTO);
                            }
                        });
                    } else {
                        PhotoUtil.gotoPhoneFile(requireActivity(), REQUEST_PICK_PHOTO);
                    }
                }

                @Override
                public void onTakePhoto() {
                    if (!cameraPermissionHelper.checkSelfPermission(new String[]{Manifest.permission.CAMERA})) {
                        permissionDialog = TopDialog.show(requireActivity(),getResources().getString(R.string.permission_camera_title),getResources().getString(R.string.permission_camera_upload_image,"示例应用"));
                        cameraPermissionHelper.request(new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onIndividualPermissionGranted(String[] grantedPermission) {
                                // Same re-request pattern as for storage, with the one camera
                                // permission.
                                cameraPermissionHelper.request(this);
                            }

                            @Override
                            public void onPermissionDenied() {
                                new EZDialog.Builder(requireActivity())
                                        .setTitle(getResources().getString(R.string.ez_saas_mine_personal_perssion_apply))
                                        .setMessage(getResources().getString(R.string.permission_camera_upload_image,"示例应用"))
                                        .setPositiveButton(R.string.ez_saas_mine_alert_personal_go_set, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (permissionDialog != null && permissionDialog.isShowing()) {
                                                    permissionDialog.dismiss();
                                                }
                                                dialog.dismiss();
                                                Intent intent = new Intent();
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                                intent.setData(Uri.fromParts("package", requireActivity().getPackageName(), null));
                                                startActivity(intent);
                                            }
                                        }).setNegativeButton(R.string.ys_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (permissionDialog != null && permissionDialog.isShowing()) {
                                            permissionDialog.dismiss();
                                        }
                                        dialog.dismiss();
                                    }
                                }).setCancelable(false).create().show();

                            }

                            @Override
                            public void onPermissionDeniedBySystem() {
                                new EZDialog.Builder(requireActivity())
                                        .setTitle(getResources().getString(R.string.ez_saas_mine_personal_perssion_apply))
                                        .setMessage(getResources().getString(R.string.permission_camera_upload_image,"示例应用"))
                                        .setPositiveButton(R.string.ez_saas_mine_alert_personal_go_set, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (permissionDialog != null && permissionDialog.isShowing()) {
                                                    permissionDialog.dismiss();
                                                }
                                                dialog.dismiss();
                                                Intent intent = new Intent();
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                                intent.setData(Uri.fromParts("package", requireActivity().getPackageName(), null));
                                                startActivity(intent);
                                            }
                                        }).setNegativeButton(R.string.ys_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (permissionDialog != null && permissionDialog.isShowing()) {
                                            permissionDialog.dismiss();
                                        }
                                        dialog.dismiss();
                                    }
                                }).setCancelable(false).create().show();
                            }

                            @Override
                            public void onPermissionGranted() {
                                if (permissionDialog != null && permissionDialog.isShowing()) {
                                    permissionDialog.dismiss();
                                }
                                // Only after this grant does the camera start, writing to
                                // avatarFileName so handleCameraResult can find it.
                                PhotoUtil.gotoPhotograph(requireActivity(), REQUEST_TAKE_PHOTO, avatarFileName);
                            }
                        });
                    } else {
                        PhotoUtil.gotoPhotograph(requireActivity(), REQUEST_TAKE_PHOTO, avatarFileName);
                    }
                }
            });
        }
        // The photo type dialog is built once and reused. Its listeners read the permission
        // helpers created in initData.
        choosePhotoDialog.show();
    }

    /**
     * Fetches the member profile and, on success, stores it as the current user before redrawing.
     */
    private void loadMemberInfo() {
        UserApi.queryMemberInfo(new YsCallback<AccountBaseResponse<UserBean>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(AccountBaseResponse<UserBean> accountBaseResponse) {
                // A failed or unsuccessful response leaves the stored user and the view unchanged.
                if (accountBaseResponse.succeed()) {
                    UserData.setUser(accountBaseResponse.data);
                    refreshUserView();
                }
            }
        });
    }

    /**
     * Called for REQUEST_TAKE_PHOTO whatever the result code. The data intent is not used: the
     * photo is read from the known avatar file.
     */
    private void handleCameraResult(Intent data) {
        // Reads the capture back by the same avatarFileName passed to gotoPhotograph. Both names
        // must stay in step.
        Uri uri = Uri.fromFile(new File(FileUtil.getImageFileDir() + "/" + avatarFileName));
        if (uri != null) {
            try {
                // The decoded bitmap is discarded. The call only checks that the captured file
                // exists and decodes: if it is absent or unreadable, the IOException skips the
                // crop.
                MediaStore.Images.Media.getBitmap(requireActivity().getContentResolver(), uri);
                startCrop(uri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void refreshUserView() {
        userNameText.setText(UserData.getUser().getNickName());
        if (UserData.getUser().getHeadPortraitUrl() != null && !TextUtils.isEmpty(UserData.getUser().getHeadPortraitUrl())) {
            // Glide.with(fragment) refuses to start a load on a fragment that is not attached, so
            // the image load is skipped then. The nickname text above is still set.
            if (isAdded()) {
                Glide.with(this)
                        .load(UserData.getUser().getHeadPortraitUrl())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.mine_default_head)
                                .error(R.drawable.mine_default_head)
                                .circleCrop())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                        Target<Drawable> target, boolean isFirstResource) {
                                // Logs the failure only. Display of the fallback image is left to
                                // Glide.
                                LogUtils.error("Glide", "Failed to load image: " + e.getMessage());
                                // Returning false lets Glide go on to apply the error drawable
                                // into the target.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model,
                                                           Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(headImage);

            }
        } else {
            // A null or empty URL loads the bundled default head with the same circle crop. The
            // avatar looks the same whether the URL is missing or its load fails.
            if (isAdded()) {
                Glide.with(this)
                        .load(R.drawable.mine_default_head)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.mine_default_head)
                                .error(R.drawable.mine_default_head)
                                .circleCrop())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                        Target<Drawable> target, boolean isFirstResource) {
                                LogUtils.error("Glide", "Failed to load image: " + e.getMessage());
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model,
                                                           Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(headImage);

            }
        }
    }

    /**
     * Crops the given image to a square JPEG and writes it to the image directory. The result
     * returns through handleActivityResult with UCrop.REQUEST_CROP.
     */
    public void startCrop(Uri uri) {
        UCrop.Options options = new UCrop.Options();
        options.c(true);
        // 设置图片压缩格式
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.b(100);
        options.b(true);
        options.b(100);
        options.a(false);
        options.e(true);
        // The output directory is created before UCrop is given a file inside it.
        FileUtils.createDir(FileUtil.getImageFileDir());
        // The output name uses the current time in milliseconds, so each crop writes a new file
        // instead of overwriting the previous one.
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(FileUtil.getImageFileDir(), System.currentTimeMillis() + ".jpg")));
        // A 1:1 aspect ratio with a 200 by 200 cap gives a square avatar no larger than 200 pixels
        // per side.
        uCrop = uCrop.withAspectRatio(1.0F, 1.0F);
        uCrop = uCrop.withMaxResultSize(200, 200);
        uCrop.withOptions(options);
        uCrop.start(requireActivity());
    }

    /**
     * Public so the host activity can forward its results here. UCrop is started with the
     * activity, so the crop result reaches the activity's onActivityResult, not this fragment. The
     * two capture codes always return true, whatever the result code. The crop result starts the
     * upload but still falls through to return false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked image is cropped only on RESULT_OK with a non-null intent. A cancelled pick is
        // still reported as handled.
        if (requestCode == REQUEST_PICK_PHOTO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = data.getData();
                startCrop(uri);
            }
            return true;
        } else if (requestCode == REQUEST_TAKE_PHOTO) {
            handleCameraResult(data);
            return true;
        } else if (requestCode == UCrop.REQUEST_CROP) {
            try {
                // A cancelled or failed crop has no output URI, so requireNonNull throws. The
                // catch below then logs it and nothing is uploaded.
                File file = new File(Objects.requireNonNull(Objects.requireNonNull(UCrop.getOutput(data)).getPath()));
                uploadAvatar(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Uploads the cropped file. On success, the returned URL becomes the new avatar through
     * updateUserInfo. Otherwise the server's message is shown if present, or a generic failure.
     */
    private void uploadAvatar(File file) {
        // The waiting dialog is dismissed on both the error path and the response path, so it does
        // not outlive the request.
        showWaitingDialog(null);
        UserApi.uploadImage(file, new YsCallback<UpLoadPicInfoResponse>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissWaitingDialog();
                ErrorDealer.toastError(e);
            }

            @Override
            public void onNext(UpLoadPicInfoResponse upLoadPicInfoResponse) {
                dismissWaitingDialog();
                // Success needs both the succeed flag and a non-empty data string, which is then
                // used as the new head portrait URL together with the unchanged nickname.
                if (upLoadPicInfoResponse.succeed() && !TextUtils.isEmpty(upLoadPicInfoResponse.data)) {
                    updateUserInfo(UserData.getUser().nickName, upLoadPicInfoResponse.data);
                } else if (upLoadPicInfoResponse.meta != null && upLoadPicInfoResponse.meta.message != null) {
                    ToastUtils.toast(upLoadPicInfoResponse.meta.message);
                } else {
                    showToast(R.string.ys_upload_head_fail);
                }
            }

        });
    }

    /**
     * Shared by the nickname and avatar edits. The caller passes the current value of the field it
     * is not changing, so one edit does not blank the other.
     */
    private void updateUserInfo(String nickName, String url) {
        showWaitingDialog(null);
        ModifyUserInfoRequest modifyUserInfoRequest = new ModifyUserInfoRequest();
        modifyUserInfoRequest.setNickName(nickName);
        modifyUserInfoRequest.setHeadPortraitUrl(url);
        showWaitingDialog(null);
        UserApi.modifyUserInfo(modifyUserInfoRequest, new YsCallback<LoginResponse>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissWaitingDialog();
                ErrorDealer.toastError(e);
            }

            @Override
            public void onNext(LoginResponse loginResponse) {
                dismissWaitingDialog();
                if (loginResponse.succeed()) {
                    showToast(R.string.ys_modify_nickname_succeed);
                    // The local user is changed only after the server reports success. The view is
                    // then redrawn from those stored values.
                    UserData.setHeadPortraitUrl(url);
                    UserData.setNickName(nickName);
                    refreshUserView();
                } else if (!TextUtils.isEmpty(loginResponse.msg)) {
                    showToast(R.string.ys_string_operate_fail);
                } else if (loginResponse.meta != null && loginResponse.meta.message != null) {
                    showToast(loginResponse.meta.message);
                }
            }
        });
    }

}
