/*
 * Part of the server stand-in (stubs/server) for the society's back end, which can't be had:
 * its state, in memory, and the work behind each endpoint (logins and OTPs, visitors added,
 * searched, checked in and out, history kept by date, notifications, buzzes). Every endpoint
 * method takes and answers the app's own gk.csinterface.snb models, with the result codes the
 * screens read; SocietyServer only carries them over HTTP. Tests may call these methods directly
 * too, and look at the records.
 */
package com.mm.societyguard.server;

import java.io.PrintStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import gk.csinterface.snb.AttachmentType;
import gk.csinterface.snb.BuzzList;
import gk.csinterface.snb.BuzzModel;
import gk.csinterface.snb.BuzzTypeEnum;
import gk.csinterface.snb.FilterTypeEnum;
import gk.csinterface.snb.Notification;
import gk.csinterface.snb.NotificationList;
import gk.csinterface.snb.Parameter;
import gk.csinterface.snb.SearchType;
import gk.csinterface.snb.ServantStatusEnum;
import gk.csinterface.snb.SocietyRoleEnum;
import gk.csinterface.snb.SocietyRoleModel;
import gk.csinterface.snb.SocietyUser;
import gk.csinterface.snb.Unit;
import gk.csinterface.snb.UnitList;
import gk.csinterface.snb.UserInfo;
import gk.csinterface.snb.UserStatus;
import gk.csinterface.snb.Visitor;
import gk.csinterface.snb.VisitorList;
import gk.csinterface.snb.VisitorStatus;
import gk.csinterface.snb.VisitorType;

public class SocietyState {

    public static final String ACTIVE = "ACTIVE";
    public static final String DEACTIVATED = "DEACTIVATED";
    public static final String DELETED = "DELETED";

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss", Locale.US);
    private static final DateTimeFormatter LOOSE_DATE = DateTimeFormatter.ofPattern("y-M-d", Locale.US);
    private static final DateTimeFormatter LOOSE_TIME = DateTimeFormatter.ofPattern("H:m[:s]", Locale.US);

    // ---------------------------------------------------------------- records

    public static class Society {
        public long id;
        public String name = "";
        public final List<Unit> units = new ArrayList<Unit>();
    }

    public static class UserRecord {
        public long id;
        public long societyId;
        public String name = "";
        public String contactNumber = "";
        public String email = "";
        /** ACTIVE, DEACTIVATED or DELETED. */
        public String status = ACTIVE;
        public final List<SocietyRoleEnum> roles = new ArrayList<SocietyRoleEnum>();
        /** Path of the stored profile picture, "" for none. */
        public String imageUrl = "";
        public String deviceId = "";
        public String gcmId = "";
        public boolean loggedIn;
    }

    /** A visitor or servant, with what is known of them now; their visits are VisitRecords. */
    public static class VisitorRecord {
        public long id;
        public long societyId;
        /** The guard who added them. */
        public long addedBy;
        public String visitorName = "";
        public String mobileNo = "";
        public String emailAddress = "";
        public String address = "";
        public VisitorType visitorType = VisitorType.VISITOR;
        public VisitorStatus visitorStatus = VisitorStatus.NONE;
        public ServantStatusEnum servantStatus = ServantStatusEnum.NONE;
        public String uniqueCode = "";
        public String qrCode = "";
        public boolean verified;
        public String visitorFrom = "";
        public String purpose = "";
        public String vehicleNo = "";
        public String visitorComment = "";
        public List<Unit> units = new ArrayList<Unit>();
        /** Path of the stored photo, "" for none. */
        public String image = "";
        /** An attachment given before check-in; it goes to the next visit. */
        public String pendingAttachment = "";
        public String expectedDate = "";
        public String expectedTime = "";
        /** "yyyy-MM-dd HH:mm:ss" when added. */
        public String registeredAt = "";
        /** The day the guard removed them from the home list ("" if not). */
        public String hiddenOnDate = "";
    }

    /** One visit: in, and out once the visitor has left (out fields "" while in). */
    public static class VisitRecord {
        public long id;
        public long visitorId;
        public long guardUserId;
        public String inDate = "";
        public String inTime = "";
        public String outDate = "";
        public String outTime = "";
        public VisitorStatus status = VisitorStatus.NONE;
        public String purpose = "";
        public String vehicleNo = "";
        public String visitorFrom = "";
        public String comment = "";
        /** Path of the stored attachment, "" for none. */
        public String attachment = "";
        public List<Unit> units = new ArrayList<Unit>();
        /** The guard asked for the residents to be notified of this entry. */
        public boolean notifyResidents;

        public boolean isOpen() {
            return outDate.isEmpty();
        }

        String inStamp() {
            return inDate + " " + inTime;
        }
    }

    public static class NotificationRecord {
        public long id;
        public long societyId;
        /** 0: for all the society's guards. */
        public long userId;
        public long visitorId;
        public String notificationType = "";
        public String message = "";
        public String remark = "";
        public String username = "";
        public String date = "";
        public String time = "";
    }

    // ---------------------------------------------------------------- state

    private final Map<Long, Society> societies = new LinkedHashMap<Long, Society>();
    private final Map<Long, UserRecord> users = new LinkedHashMap<Long, UserRecord>();
    private final Map<Long, VisitorRecord> visitors = new LinkedHashMap<Long, VisitorRecord>();
    private final List<VisitRecord> visits = new ArrayList<VisitRecord>();
    private final List<NotificationRecord> notifications = new ArrayList<NotificationRecord>();
    private final Map<Long, BuzzModel> buzzes = new LinkedHashMap<Long, BuzzModel>();

    /** Login OTPs waiting for verification, by user id; visitor OTPs by visitor id. */
    private final Map<Long, String> loginOtps = new LinkedHashMap<Long, String>();
    private final Map<Long, String> visitorOtps = new LinkedHashMap<Long, String>();
    /** The home list filter each user last asked for, so a delete answers the same view. */
    private final Map<Long, FilterTypeEnum> lastFilters = new LinkedHashMap<Long, FilterTypeEnum>();

    private final ImageStore images = new ImageStore();
    private final SmsGateway sms;
    private final PrintStream console;

    private long nextVisitorId = 1;
    private long nextVisitId = 1;
    private long nextNotificationId = 1;
    private long nextBuzzId = 1;

    public SocietyState(PrintStream console) {
        this.console = console;
        this.sms = new SmsGateway(console);
    }

    public ImageStore getImages() {
        return images;
    }

    public SmsGateway getSmsGateway() {
        return sms;
    }

    // ---------------------------------------------------------------- seeding

    /**
     * Fills the state from the seed, with its relative dates taken from now.
     */
    public synchronized void load(SeedData seed, LocalDateTime now) {
        for (SeedData.SocietySeed s : seed.societies) {
            Society society = new Society();
            society.id = s.id;
            society.name = text(s.name);
            for (SeedData.UnitSeed u : s.units) {
                Unit unit = new Unit();
                unit.setUnitID(u.unitID);
                unit.setUnitName(text(u.unitName));
                unit.setSocietyId(s.id);
                unit.setWhomToMeet(u.whomToMeet != null ? u.whomToMeet : Unit.WhomToMeet.UNIT);
                society.units.add(unit);
            }
            societies.put(society.id, society);
        }

        for (SeedData.UserSeed u : seed.users) {
            UserRecord user = new UserRecord();
            user.id = u.id;
            user.societyId = u.societyId;
            user.name = text(u.name);
            user.contactNumber = text(u.contactNumber);
            user.email = text(u.email);
            user.status = u.status != null ? u.status.trim().toUpperCase(Locale.US) : ACTIVE;
            user.roles.addAll(u.roles);
            if (u.imageColor != null) {
                user.imageUrl = images.storeGenerated("seed-user-" + u.id, u.imageColor);
            }
            users.put(user.id, user);
        }

        for (SeedData.VisitorSeed v : seed.visitors) {
            VisitorRecord r = new VisitorRecord();
            r.id = v.id;
            r.societyId = v.societyId;
            r.visitorName = text(v.visitorName);
            r.mobileNo = text(v.mobileNo);
            r.emailAddress = text(v.emailAddress);
            r.address = text(v.address);
            r.visitorType = v.visitorType != null ? v.visitorType : VisitorType.VISITOR;
            r.visitorStatus = v.visitorStatus != null ? v.visitorStatus : VisitorStatus.NONE;
            r.servantStatus = v.servantStatus != null ? v.servantStatus : ServantStatusEnum.NONE;
            r.uniqueCode = text(v.uniqueCode);
            r.qrCode = text(v.qrCode);
            r.verified = v.verified;
            r.visitorFrom = text(v.visitorFrom);
            r.purpose = text(v.purpose);
            r.vehicleNo = text(v.vehicleNo);
            r.visitorComment = text(v.visitorComment);
            r.units = unitsByName(societies.get(v.societyId), v.units);
            if (v.imageColor != null) {
                r.image = images.storeGenerated("seed-visitor-" + v.id, v.imageColor);
            }
            if (v.expectedDay != null) {
                r.expectedDate = now.toLocalDate().plusDays(v.expectedDay).format(DATE);
                r.expectedTime = v.expectedTime != null ? normalizeTime(v.expectedTime) : "12:00:00";
            }
            LocalDateTime registered = seedTime(now, v.registeredMinutesAgo, v.registeredDay, v.registeredTime);
            r.registeredAt = stamp(registered != null ? registered : now.minusDays(30));
            visitors.put(r.id, r);
            nextVisitorId = Math.max(nextVisitorId, r.id + 1);
        }

        for (SeedData.VisitSeed s : seed.visits) {
            VisitorRecord r = visitors.get(s.visitorId);
            if (r == null) {
                throw new IllegalArgumentException("seed visit of unknown visitor " + s.visitorId);
            }
            LocalDateTime in = seedTime(now, s.inMinutesAgo, s.inDay, s.inTime);
            LocalDateTime out = seedTime(now, s.outMinutesAgo, s.outDay, s.outTime);
            if (in == null) {
                throw new IllegalArgumentException("seed visit of visitor " + s.visitorId + " has no in time");
            }
            if (out != null && out.isBefore(in)) {
                out = in;
            }
            VisitRecord visit = new VisitRecord();
            visit.id = nextVisitId++;
            visit.visitorId = r.id;
            visit.guardUserId = s.guardUserId;
            visit.inDate = in.toLocalDate().format(DATE);
            visit.inTime = in.toLocalTime().format(TIME);
            if (out != null) {
                visit.outDate = out.toLocalDate().format(DATE);
                visit.outTime = out.toLocalTime().format(TIME);
            }
            visit.status = s.status != null ? s.status : r.visitorStatus;
            visit.purpose = s.purpose != null ? s.purpose : r.purpose;
            visit.vehicleNo = s.vehicleNo != null ? s.vehicleNo : r.vehicleNo;
            visit.visitorFrom = s.visitorFrom != null ? s.visitorFrom : r.visitorFrom;
            visit.comment = s.comment != null ? s.comment
                    : (visit.status == VisitorStatus.REJECTED ? r.visitorComment : "");
            visit.units = s.units != null ? unitsByName(societies.get(r.societyId), s.units) : copyUnits(r.units);
            if (s.attachmentColor != null) {
                visit.attachment = images.storeGenerated("seed-attachment-" + visit.id, s.attachmentColor);
            }
            visits.add(visit);
            if (stamp(in).compareTo(r.registeredAt) < 0) {
                r.registeredAt = stamp(in);
            }
        }

        for (SeedData.NotificationSeed n : seed.notifications) {
            VisitorRecord r = visitors.get(n.visitorId);
            NotificationRecord record = new NotificationRecord();
            record.id = nextNotificationId++;
            record.societyId = r != null ? r.societyId : 0;
            record.userId = n.userId;
            record.visitorId = n.visitorId;
            record.notificationType = text(n.notificationType);
            record.message = text(n.message);
            record.remark = text(n.remark);
            record.username = text(n.username);
            LocalDateTime at = seedTime(now, n.minutesAgo, n.day, n.time);
            if (at == null) {
                at = now;
            }
            record.date = at.toLocalDate().format(DATE);
            record.time = at.toLocalTime().format(TIME);
            notifications.add(record);
        }

        for (SeedData.BuzzSeed b : seed.buzzes) {
            BuzzModel buzz = new BuzzModel();
            buzz.setId(nextBuzzId++);
            buzz.setBuzzId(buzz.getId());
            buzz.setSocietyId(b.societyId);
            buzz.setUserId(b.userId);
            buzz.setBuzzName(text(b.buzzName));
            buzz.setBuzzDescription(text(b.buzzDescription));
            buzz.setBuzzTypeEnum(b.buzzType != null ? b.buzzType : BuzzTypeEnum.OTHER);
            buzz.setUnitArrayList(new ArrayList<Unit>(unitsByName(societies.get(b.societyId), b.units)));
            LocalDateTime at = seedTime(now, null, b.day, b.time);
            if (at == null) {
                at = now;
            }
            buzz.setBuzzDate(at.toLocalDate().format(DATE));
            buzz.setBuzzTime(at.toLocalTime().format(TIME));
            buzz.setNotifyManagement(b.notifyManagement);
            buzz.setOneTimeBuzz(b.oneTimeBuzz);
            buzzes.put(buzz.getId(), buzz);
        }
    }

    /** Minutes ago (kept within today), or a day offset with a time; null when neither is given. */
    private static LocalDateTime seedTime(LocalDateTime now, Integer minutesAgo, Integer day, String time) {
        if (minutesAgo != null) {
            LocalDateTime t = now.minusMinutes(minutesAgo);
            if (t.toLocalDate().isBefore(now.toLocalDate())) {
                t = now.toLocalDate().atStartOfDay();
            }
            return t.withNano(0);
        }
        if (day != null) {
            LocalTime t = time != null ? LocalTime.parse(normalizeTime(time), TIME) : LocalTime.NOON;
            return now.toLocalDate().plusDays(day).atTime(t);
        }
        return null;
    }

    // ---------------------------------------------------------------- login

    /**
     * The stored-session check at app start: 1 with the user's id, society and roles; 2 account
     * deactivated; 3 deleted; 4 the number is not the user's; 5 no gatekeeper role; 0 unknown user.
     */
    public synchronized SocietyUser userAuthentication(long userId, String mobile, String deviceId, String gcmId) {
        SocietyUser answer = new SocietyUser();
        UserRecord user = users.get(userId);
        if (user == null) {
            answer.setResult(0);
        } else if (DELETED.equals(user.status)) {
            answer.setResult(3);
        } else if (DEACTIVATED.equals(user.status)) {
            answer.setResult(2);
        } else if (!sameMobile(user.contactNumber, mobile)) {
            answer.setResult(4);
        } else if (!isGatekeeper(user)) {
            answer.setResult(5);
        } else {
            user.deviceId = text(deviceId);
            user.gcmId = text(gcmId);
            user.loggedIn = true;
            answer.setResult(1);
            answer.setUserId(user.id);
            answer.setSocietyId(user.societyId);
            answer.setSocietyRoleArrayList(roleModels(user));
        }
        return answer;
    }

    /** 1 code sent, 2 no such (undeleted) user, 3 deactivated. */
    public synchronized int sendOTPtoLogin(String loginId, boolean isEmail) {
        UserRecord user = findUserByLogin(loginId, isEmail);
        if (user == null) {
            return 2;
        }
        if (DEACTIVATED.equals(user.status)) {
            return 3;
        }
        String code = sms.sendCode(loginId.trim(), "Your Society Guard login code is");
        loginOtps.put(user.id, code);
        return 1;
    }

    /**
     * contactNumber holds the login id, emailVerified says whether it is an e-mail address:
     * 1 with the user's details and roles; 2 wrong OTP; 3 deactivated; 0 no such user.
     */
    public synchronized UserInfo userVerificationWithOTP(UserInfo request) {
        UserInfo answer = new UserInfo();
        UserRecord user = request == null ? null
                : findUserByLogin(request.getContactNumber(), request.getEmailVerified());
        if (user == null) {
            answer.setResult(0);
            return answer;
        }
        if (DEACTIVATED.equals(user.status)) {
            answer.setResult(3);
            return answer;
        }
        String expected = loginOtps.get(user.id);
        if (expected == null || !expected.equals(text(request.getOtpCode()))) {
            answer.setResult(2);
            return answer;
        }
        loginOtps.remove(user.id);
        user.deviceId = text(request.getDeviceId());
        user.gcmId = text(request.getGcmId());
        user.loggedIn = true;
        answer = userInfo(user);
        answer.setDeviceId(user.deviceId);
        answer.setGcmId(user.gcmId);
        answer.setEmailVerified(request.getEmailVerified());
        answer.setNumberVerified(!request.getEmailVerified());
        answer.setResult(1);
        return answer;
    }

    /** 1 logged out, 0 unknown user. */
    public synchronized int logoutUser(long userId, String deviceId) {
        UserRecord user = users.get(userId);
        if (user == null) {
            return 0;
        }
        user.loggedIn = false;
        user.deviceId = "";
        user.gcmId = "";
        return 1;
    }

    /**
     * 1 updated (imageUrl then the stored picture's path, "" for none), 2 the number belongs to
     * another user, 3 deactivated, 0 unknown user.
     */
    public synchronized UserInfo updateProfileDetail(UserInfo request) {
        UserInfo answer = new UserInfo();
        UserRecord user = request == null ? null : users.get(request.getId());
        if (user == null || DELETED.equals(user.status)) {
            answer.setResult(0);
            return answer;
        }
        if (DEACTIVATED.equals(user.status)) {
            answer.setResult(3);
            return answer;
        }
        String mobile = text(request.getContactNumber());
        if (!mobile.isEmpty()) {
            for (UserRecord other : users.values()) {
                if (other != user && !DELETED.equals(other.status) && sameMobile(other.contactNumber, mobile)) {
                    answer.setResult(2);
                    return answer;
                }
            }
            user.contactNumber = mobile;
        }
        if (request.getName() != null && !request.getName().trim().isEmpty()) {
            user.name = request.getName().trim();
        }
        if (request.getEmail() != null) {
            user.email = request.getEmail().trim();
        }
        if (request.getImage() != null && request.getImage().length > 0) {
            user.imageUrl = images.store(request.getImage());
        } else if (request.getProfileDelete()) {
            user.imageUrl = "";
        }
        answer = userInfo(user);
        answer.setResult(1);
        return answer;
    }

    // ---------------------------------------------------------------- home

    /** 1 with today's visitors, newest activity first, narrowed by a FilterTypeEnum name. */
    public synchronized VisitorList getHomeVisitorList(long societyId, long userId, String filter) {
        FilterTypeEnum filterType = parseFilter(filter);
        lastFilters.put(userId, filterType);
        return homeList(societyId, filterType);
    }

    /** Drops the visitor from today's home list and answers the list left (with the user's filter). */
    public synchronized VisitorList getVisitorDelete(long societyId, long userId, long visitorId) {
        VisitorRecord r = visitors.get(visitorId);
        if (r == null || r.societyId != societyId) {
            return failedList();
        }
        r.hiddenOnDate = today();
        FilterTypeEnum filterType = lastFilters.get(userId);
        return homeList(societyId, filterType != null ? filterType : FilterTypeEnum.NONE);
    }

    private VisitorList homeList(long societyId, FilterTypeEnum filterType) {
        if (!societies.containsKey(societyId)) {
            return failedList();
        }
        List<VisitorRecord> found = new ArrayList<VisitorRecord>();
        for (VisitorRecord r : visitors.values()) {
            if (r.societyId == societyId && isOnTodaysList(r) && matches(r, filterType)) {
                found.add(r);
            }
        }
        Collections.sort(found, new Comparator<VisitorRecord>() {
            @Override
            public int compare(VisitorRecord a, VisitorRecord b) {
                return lastActivity(b).compareTo(lastActivity(a));
            }
        });
        VisitorList answer = new VisitorList();
        for (VisitorRecord r : found) {
            answer.getVisitorList().add(visitorModel(r));
        }
        answer.setResult(1);
        return answer;
    }

    /** Added today, in now, or in or out today; not removed by the guard today; not just expected. */
    private boolean isOnTodaysList(VisitorRecord r) {
        String today = today();
        if (today.equals(r.hiddenOnDate)) {
            return false;
        }
        for (VisitRecord v : visits) {
            if (v.visitorId == r.id && (v.isOpen() || today.equals(v.inDate) || today.equals(v.outDate))) {
                return true;
            }
        }
        return r.visitorStatus != VisitorStatus.EXPECTED && r.registeredAt.startsWith(today);
    }

    private static boolean matches(VisitorRecord r, FilterTypeEnum filterType) {
        switch (filterType) {
            case APPROVED:
            case PENDING:
            case REJECTED:
                return r.visitorType == VisitorType.VISITOR && r.visitorStatus.name().equals(filterType.name());
            case SERVANT:
                return r.visitorType == VisitorType.SERVANT;
            case VISITOR:
                return r.visitorType == VisitorType.VISITOR;
            default:
                return true;
        }
    }

    private String lastActivity(VisitorRecord r) {
        String last = r.registeredAt;
        for (VisitRecord v : visits) {
            if (v.visitorId == r.id) {
                if (v.inStamp().compareTo(last) > 0) {
                    last = v.inStamp();
                }
                if (!v.isOpen() && (v.outDate + " " + v.outTime).compareTo(last) > 0) {
                    last = v.outDate + " " + v.outTime;
                }
            }
        }
        return last;
    }

    // ---------------------------------------------------------------- visitors

    /**
     * Adds a visitor (or updates the one its visitorId names): 1 with the id and the stored photo
     * and attachment paths; 2 another visitor has that mobile number; 0 unknown society or id.
     */
    public synchronized Parameter addVisitor(Visitor request) {
        Parameter answer = new Parameter();
        if (request == null || !societies.containsKey(request.getSocietyId())) {
            return answer;
        }
        long key = key(request);
        VisitorRecord r = key != 0 ? visitors.get(key) : null;
        if (key != 0 && (r == null || r.societyId != request.getSocietyId())) {
            return answer;
        }
        String mobile = text(request.getMobileNo());
        if (mobileTaken(request.getSocietyId(), mobile, r)) {
            answer.setResult(2);
            return answer;
        }
        if (r == null) {
            r = newVisitor(request.getSocietyId());
        }
        r.addedBy = request.getUserId();
        if (!text(request.getVisitorName()).isEmpty()) {
            r.visitorName = text(request.getVisitorName());
        }
        setMobile(r, mobile);
        if (request.getVisitorType() != null && request.getVisitorType() != VisitorType.NONE) {
            r.visitorType = request.getVisitorType();
        }
        r.visitorFrom = text(request.getVisitorFrom());
        r.purpose = text(request.getPurpose());
        r.vehicleNo = text(request.getVehicleNo());
        if (request.getWhomToMeetArrayList() != null && !request.getWhomToMeetArrayList().isEmpty()) {
            r.units = resolveUnits(r.societyId, request.getWhomToMeetArrayList());
        }
        takeImages(r, request, true);
        r.hiddenOnDate = "";

        answer.setResult(1);
        answer.setId(r.id);
        answer.setVisitorImageUrl(r.image);
        answer.setVisitorAttachmentPath(r.pendingAttachment);
        return answer;
    }

    /**
     * Saves a visitor's details at the gate (the visitor named by visitorId or id; a new one when
     * both are 0): 1 with the whole visitor; 2 another visitor has that mobile number; 0 unknown.
     */
    public synchronized Visitor submitDetailVisitor(Visitor request) {
        if (request == null) {
            return failedVisitor();
        }
        long key = key(request);
        VisitorRecord r = key != 0 ? visitors.get(key) : null;
        if (key != 0 && (r == null || !sameSociety(request.getSocietyId(), r))) {
            return failedVisitor();
        }
        long societyId = r != null ? r.societyId : request.getSocietyId();
        if (!societies.containsKey(societyId)) {
            return failedVisitor();
        }
        String mobile = text(request.getMobileNo());
        if (mobileTaken(societyId, mobile, r)) {
            Visitor answer = new Visitor();
            answer.setResult(2);
            return answer;
        }
        if (r == null) {
            r = newVisitor(societyId);
            r.addedBy = request.getUserId();
            if (request.getVisitorType() != null && request.getVisitorType() != VisitorType.NONE) {
                r.visitorType = request.getVisitorType();
            }
        }
        if (!text(request.getVisitorName()).isEmpty()) {
            r.visitorName = text(request.getVisitorName());
        }
        setMobile(r, mobile);
        if (!text(request.getEmailAddress()).isEmpty()) {
            r.emailAddress = text(request.getEmailAddress());
        }
        r.visitorFrom = text(request.getVisitorFrom());
        r.purpose = text(request.getPurpose());
        r.vehicleNo = text(request.getVehicleNo());
        if (request.getWhomToMeetArrayList() != null && !request.getWhomToMeetArrayList().isEmpty()) {
            r.units = resolveUnits(r.societyId, request.getWhomToMeetArrayList());
        }
        takeImages(r, request, false);
        r.hiddenOnDate = "";

        Visitor answer = visitorModel(r);
        answer.setResult(1);
        return answer;
    }

    /** 1 code sent to the visitor's mobile; 2 no mobile number; 0 unknown visitor. */
    public synchronized int sendOTPToVisitor(long visitorId, String mobile) {
        VisitorRecord r = visitors.get(visitorId);
        if (r == null) {
            return 0;
        }
        String to = !text(mobile).isEmpty() ? text(mobile) : r.mobileNo;
        if (to.isEmpty()) {
            return 2;
        }
        visitorOtps.put(r.id, sms.sendCode(to, "Your Society Guard visitor verification code is"));
        return 1;
    }

    /** 1 verified (the visitor is then marked verified); 2 wrong code; 0 unknown visitor. */
    public synchronized int visitorVerificationWithOTP(long visitorId, String otp) {
        VisitorRecord r = visitors.get(visitorId);
        if (r == null) {
            return 0;
        }
        String expected = visitorOtps.get(r.id);
        if (expected == null || !expected.equals(text(otp))) {
            return 2;
        }
        visitorOtps.remove(r.id);
        r.verified = true;
        return 1;
    }

    /** The society's units, locations and facilities; none for an unknown society. */
    public synchronized UnitList getAllSocietyUnits(long societyId, long userId) {
        UnitList answer = new UnitList();
        Society society = societies.get(societyId);
        if (society == null) {
            return answer;
        }
        answer.setUnit(new ArrayList<Unit>(copyUnits(society.units)));
        return answer;
    }

    /**
     * By searchType MOBILE_NUMBER, UNIQUE_CODE or QR_CODE and searchString: 1 with the whole
     * visitor; 2 none (and, in checkInMode, when the one found is not in); 0 unknown society.
     */
    public synchronized Visitor searchVisitorGlobally(Visitor request, boolean checkInMode) {
        if (request == null) {
            return failedVisitor();
        }
        long societyId = request.getSocietyId();
        if (societyId != 0 && !societies.containsKey(societyId)) {
            return failedVisitor();
        }
        String search = text(request.getSearchString());
        SearchType type = request.getSearchType();
        VisitorRecord found = null;
        if (!search.isEmpty() && type != null) {
            for (VisitorRecord r : visitors.values()) {
                if (societyId != 0 && r.societyId != societyId) {
                    continue;
                }
                boolean match;
                switch (type) {
                    case MOBILE_NUMBER:
                        match = sameMobile(r.mobileNo, search);
                        break;
                    case UNIQUE_CODE:
                        match = !r.uniqueCode.isEmpty() && r.uniqueCode.equalsIgnoreCase(search);
                        break;
                    case QR_CODE:
                        match = !r.qrCode.isEmpty() && r.qrCode.equals(search);
                        break;
                    default:
                        match = false;
                        break;
                }
                if (match) {
                    found = r;
                    break;
                }
            }
        }
        if (found == null || (checkInMode && openVisit(found.id) == null)) {
            Visitor answer = new Visitor();
            answer.setResult(2);
            return answer;
        }
        Visitor answer = visitorModel(found);
        answer.setResult(1);
        return answer;
    }

    /**
     * Records a check-in (isInOut IN or NONE: a new visit from inDate and inTime, now when not
     * given) or a check-out (OUT: closes the open visit at outDate and outTime). 1 recorded;
     * 0 unknown visitor, checking in someone who is in, or checking out someone who is not.
     */
    public synchronized int visitorIn(Visitor request) {
        if (request == null) {
            return 0;
        }
        VisitorRecord r = visitors.get(key(request));
        if (r == null || !sameSociety(request.getSocietyId(), r)) {
            return 0;
        }
        String attachment = "";
        if (request.getAttachmentUrl() != null && request.getAttachmentUrl().length > 0) {
            attachment = images.store(request.getAttachmentUrl());
        } else if (images.contains(request.getVisitorAttachmentUrl())) {
            attachment = request.getVisitorAttachmentUrl().trim();
        }
        VisitRecord open = openVisit(r.id);
        if (request.getIsInOut() == Visitor.InOut.OUT) {
            if (open == null) {
                return 0;
            }
            open.outDate = dateOrToday(request.getOutDate());
            open.outTime = timeOrNow(request.getOutTime());
            if (!attachment.isEmpty() && open.attachment.isEmpty()) {
                open.attachment = attachment;
            }
        } else {
            if (open != null) {
                return 0;
            }
            VisitRecord visit = new VisitRecord();
            visit.id = nextVisitId++;
            visit.visitorId = r.id;
            visit.guardUserId = request.getUserId();
            visit.inDate = dateOrToday(request.getInDate());
            visit.inTime = timeOrNow(request.getInTime());
            visit.notifyResidents = request.isSendNotification();
            visit.purpose = orElse(request.getPurpose(), r.purpose);
            visit.vehicleNo = orElse(request.getVehicleNo(), r.vehicleNo);
            visit.visitorFrom = orElse(request.getVisitorFrom(), r.visitorFrom);
            if (request.getWhomToMeetArrayList() != null && !request.getWhomToMeetArrayList().isEmpty()) {
                visit.units = resolveUnits(r.societyId, request.getWhomToMeetArrayList());
            } else {
                visit.units = copyUnits(r.units);
            }
            if (r.visitorStatus == VisitorStatus.EXPECTED) {
                // An expected visitor was invited by the resident: approved on arrival.
                r.visitorStatus = VisitorStatus.APPROVED;
            }
            visit.status = r.visitorStatus;
            visit.comment = r.visitorStatus == VisitorStatus.REJECTED ? r.visitorComment : "";
            visit.attachment = !attachment.isEmpty() ? attachment : r.pendingAttachment;
            r.pendingAttachment = "";
            r.purpose = visit.purpose;
            r.vehicleNo = visit.vehicleNo;
            r.visitorFrom = visit.visitorFrom;
            r.units = copyUnits(visit.units);
            visits.add(visit);
        }
        r.hiddenOnDate = "";
        return 1;
    }

    /** 1 with the society's EXPECTED visitors, soonest first. */
    public synchronized VisitorList getExpectedVisitorList(long societyId, long userId) {
        if (!societies.containsKey(societyId)) {
            return failedList();
        }
        List<VisitorRecord> found = new ArrayList<VisitorRecord>();
        for (VisitorRecord r : visitors.values()) {
            if (r.societyId == societyId && r.visitorStatus == VisitorStatus.EXPECTED) {
                found.add(r);
            }
        }
        Collections.sort(found, new Comparator<VisitorRecord>() {
            @Override
            public int compare(VisitorRecord a, VisitorRecord b) {
                return (a.expectedDate + " " + a.expectedTime).compareTo(b.expectedDate + " " + b.expectedTime);
            }
        });
        VisitorList answer = new VisitorList();
        for (VisitorRecord r : found) {
            answer.getVisitorList().add(visitorModel(r));
        }
        answer.setResult(1);
        return answer;
    }

    /**
     * 1 with the visitors who came in between from and to (yyyy-MM-dd, both included; a missing
     * end is open), each with their latest visit in that range, latest first.
     */
    public synchronized VisitorList getHistoryOfVisitorList(long societyId, long userId, String from, String to) {
        if (!societies.containsKey(societyId)) {
            return failedList();
        }
        String fromDate = parseDate(from);
        String toDate = parseDate(to);
        final Map<VisitorRecord, VisitRecord> latest = new LinkedHashMap<VisitorRecord, VisitRecord>();
        for (VisitRecord v : visits) {
            if ((fromDate != null && v.inDate.compareTo(fromDate) < 0) || (toDate != null && v.inDate.compareTo(toDate) > 0)) {
                continue;
            }
            VisitorRecord r = visitors.get(v.visitorId);
            if (r == null || r.societyId != societyId) {
                continue;
            }
            VisitRecord known = latest.get(r);
            if (known == null || isLater(v, known)) {
                latest.put(r, v);
            }
        }
        List<VisitorRecord> found = new ArrayList<VisitorRecord>(latest.keySet());
        Collections.sort(found, new Comparator<VisitorRecord>() {
            @Override
            public int compare(VisitorRecord a, VisitorRecord b) {
                return isLater(latest.get(a), latest.get(b)) ? -1 : isLater(latest.get(b), latest.get(a)) ? 1 : 0;
            }
        });
        VisitorList answer = new VisitorList();
        for (VisitorRecord r : found) {
            answer.getVisitorList().add(visitModel(r, latest.get(r)));
        }
        answer.setResult(1);
        return answer;
    }

    /**
     * 1 with every visit of the visitor (by visitorId, or id), newest first, each with its in and
     * out dates and times, status, vehicle, purpose, from, attachment and units; 0 unknown visitor.
     */
    public synchronized VisitorList getVisitorHistoryDetailsList(Visitor request) {
        VisitorRecord r = request == null ? null : visitors.get(key(request));
        if (r == null || !sameSociety(request.getSocietyId(), r)) {
            return failedList();
        }
        List<VisitRecord> own = visitsOf(r.id);
        Collections.reverse(own);
        VisitorList answer = new VisitorList();
        for (VisitRecord v : own) {
            answer.getVisitorList().add(visitModel(r, v));
        }
        answer.setResult(1);
        return answer;
    }

    // ---------------------------------------------------------------- notifications

    /** 1 with the notifications for the society's guards and for this user, newest first. */
    public synchronized NotificationList getNotificationList(long societyId, long userId) {
        NotificationList answer = new NotificationList();
        Society society = societies.get(societyId);
        if (society == null) {
            return answer;
        }
        List<NotificationRecord> found = new ArrayList<NotificationRecord>();
        for (NotificationRecord n : notifications) {
            if (n.societyId == societyId && (n.userId == 0 || n.userId == userId)) {
                found.add(n);
            }
        }
        Collections.sort(found, new Comparator<NotificationRecord>() {
            @Override
            public int compare(NotificationRecord a, NotificationRecord b) {
                int byTime = (b.date + " " + b.time).compareTo(a.date + " " + a.time);
                return byTime != 0 ? byTime : Long.compare(b.id, a.id);
            }
        });
        for (NotificationRecord n : found) {
            Notification notification = new Notification();
            notification.setId(n.id);
            notification.setNotiId((int) n.id);
            notification.setUserId(userId);
            notification.setUniqueId(n.visitorId);
            notification.setMessage(n.message);
            notification.setRemark(n.remark);
            notification.setNotificationType(n.notificationType);
            notification.setUsername(n.username);
            notification.setTime(n.date + " " + n.time);
            VisitorRecord r = visitors.get(n.visitorId);
            notification.setImageUrl(r != null ? r.image : "");
            answer.getNotificationList().add(notification);
        }
        answer.setSocietyName(society.name);
        answer.setResult(1);
        return answer;
    }

    /** 1 with the visitor a notification is about; 0 unknown visitor. */
    public synchronized Visitor getDetailNotificationVisitor(long visitorId, long societyId, long userId) {
        VisitorRecord r = visitors.get(visitorId);
        if (r == null || !sameSociety(societyId, r)) {
            return failedVisitor();
        }
        Visitor answer = visitorModel(r);
        answer.setResult(1);
        return answer;
    }

    // ---------------------------------------------------------------- buzzes

    /**
     * Sends a buzz to its units: 1 a new buzz (id 0) kept; 2 the buzz with that id (or buzzId)
     * updated; 0 unknown society or buzz. The answer carries the society's saved buzzes.
     */
    public synchronized BuzzList addBuzzer(BuzzModel request) {
        BuzzList answer = new BuzzList();
        if (request == null || !societies.containsKey(request.getSocietyId())) {
            return answer;
        }
        long key = request.getId() != 0 ? request.getId() : request.getBuzzId();
        BuzzModel buzz;
        if (key != 0) {
            buzz = buzzes.get(key);
            if (buzz == null || buzz.getSocietyId() != request.getSocietyId()) {
                return answer;
            }
            answer.setResult(2);
        } else {
            buzz = new BuzzModel();
            buzz.setId(nextBuzzId++);
            buzz.setBuzzId(buzz.getId());
            buzz.setSocietyId(request.getSocietyId());
            buzzes.put(buzz.getId(), buzz);
            answer.setResult(1);
        }
        buzz.setUserId(request.getUserId());
        buzz.setBuzzName(text(request.getBuzzName()));
        buzz.setBuzzDescription(text(request.getBuzzDescription()));
        buzz.setBuzzTypeEnum(request.getBuzzTypeEnum() != null ? request.getBuzzTypeEnum() : BuzzTypeEnum.NONE);
        buzz.setUnitArrayList(new ArrayList<Unit>(resolveUnits(buzz.getSocietyId(), request.getUnitArrayList())));
        buzz.setBuzzDate(dateOrToday(request.getBuzzDate()));
        buzz.setBuzzTime(timeOrNow(request.getBuzzTime()));
        buzz.setNotifyManagement(request.isNotifyManagement());
        buzz.setOneTimeBuzz(request.isOneTimeBuzz());

        StringBuilder to = new StringBuilder();
        for (Unit unit : buzz.getUnitArrayList()) {
            to.append(to.length() > 0 ? ", " : "").append(unit.getUnitName());
        }
        console.println("[Buzz to " + to + "] " + buzz.getBuzzTypeEnum() + ": " + buzz.getBuzzName()
                + (buzz.getBuzzDescription().isEmpty() ? "" : " - " + buzz.getBuzzDescription()));

        answer.setBuzzArrayList(savedBuzzes(buzz.getSocietyId()));
        return answer;
    }

    /** 1 with the society's saved buzzes (not the one-time ones), newest first; 0 unknown society. */
    public synchronized BuzzList getBuzzList(long societyId, long userId) {
        BuzzList answer = new BuzzList();
        if (!societies.containsKey(societyId)) {
            return answer;
        }
        answer.setBuzzArrayList(savedBuzzes(societyId));
        answer.setResult(1);
        return answer;
    }

    private ArrayList<BuzzModel> savedBuzzes(long societyId) {
        ArrayList<BuzzModel> found = new ArrayList<BuzzModel>();
        for (BuzzModel buzz : buzzes.values()) {
            if (buzz.getSocietyId() == societyId && !buzz.isOneTimeBuzz()) {
                BuzzModel copy = buzz.clone();
                copy.setUnitArrayList(new ArrayList<Unit>(copyUnits(buzz.getUnitArrayList())));
                found.add(copy);
            }
        }
        Collections.sort(found, new Comparator<BuzzModel>() {
            @Override
            public int compare(BuzzModel a, BuzzModel b) {
                int byTime = (b.getBuzzDate() + " " + b.getBuzzTime()).compareTo(a.getBuzzDate() + " " + a.getBuzzTime());
                return byTime != 0 ? byTime : Long.compare(b.getId(), a.getId());
            }
        });
        return found;
    }

    // ---------------------------------------------------------------- reading the state (tests)

    public synchronized List<UserRecord> getUsers() {
        return new ArrayList<UserRecord>(users.values());
    }

    public synchronized UserRecord getUser(long userId) {
        return users.get(userId);
    }

    public synchronized VisitorRecord getVisitor(long visitorId) {
        return visitors.get(visitorId);
    }

    /** The visitor's visits, oldest first. */
    public synchronized List<VisitRecord> getVisits(long visitorId) {
        return visitsOf(visitorId);
    }

    public synchronized BuzzModel getBuzz(long buzzId) {
        return buzzes.get(buzzId);
    }

    // ---------------------------------------------------------------- models

    private UserInfo userInfo(UserRecord user) {
        UserInfo info = new UserInfo();
        Society society = societies.get(user.societyId);
        info.setId(user.id);
        info.setSocietyId(user.societyId);
        info.setSocietyName(society != null ? society.name : "");
        info.setName(user.name);
        info.setEmail(user.email);
        info.setContactNumber(user.contactNumber);
        info.setImageUrl(user.imageUrl);
        info.setUserStatus(UserStatus.APPROVED);
        info.setSocietyRoleArrayList(roleModels(user));
        return info;
    }

    private ArrayList<SocietyRoleModel> roleModels(UserRecord user) {
        ArrayList<SocietyRoleModel> roles = new ArrayList<SocietyRoleModel>();
        Society society = societies.get(user.societyId);
        for (int i = 0; i < user.roles.size(); i++) {
            SocietyRoleModel role = new SocietyRoleModel();
            role.setId(i + 1);
            role.setRoleEnum(user.roles.get(i));
            role.setSocietyName(society != null ? society.name : "");
            roles.add(role);
        }
        return roles;
    }

    /** The visitor as the screens read them: id and visitorId both the visitor's id, state from the latest visit. */
    private Visitor visitorModel(VisitorRecord r) {
        Visitor v = new Visitor();
        v.setId(r.id);
        v.setVisitorId(r.id);
        v.setSocietyId(r.societyId);
        v.setUserId(r.addedBy);
        v.setVisitorName(r.visitorName);
        v.setMobileNo(r.mobileNo);
        v.setEmailAddress(r.emailAddress);
        v.setAddress(r.address);
        v.setVisitorType(r.visitorType);
        v.setVisitorStatus(r.visitorStatus);
        v.setServantStatusEnum(r.servantStatus);
        v.setUniqueCode(r.uniqueCode);
        v.setQrCode(r.qrCode);
        v.setVisitorVerified(r.verified);
        v.setVisitorFrom(r.visitorFrom);
        v.setPurpose(r.purpose);
        v.setVehicleNo(r.vehicleNo);
        v.setVisitorComment(r.visitorComment);
        v.setWhomToMeetArrayList(new ArrayList<Unit>(copyUnits(r.units)));
        v.setUnitName(unitNames(r.units));
        v.setImage(r.image);
        v.setVisitorAttachmentUrl(r.pendingAttachment);
        v.setAttachType(r.pendingAttachment.isEmpty() ? AttachmentType.NONE : AttachmentType.IMAGE);
        v.setExpectedDate(r.expectedDate);
        v.setExpectedTime(r.expectedTime);
        List<VisitRecord> own = visitsOf(r.id);
        if (own.isEmpty()) {
            v.setIsInOut(Visitor.InOut.NONE);
            v.setInDate("");
            v.setInTime("");
            v.setOutDate("");
            v.setOutTime("");
            v.setInOrOutTime("");
        } else {
            setVisitTimes(v, own.get(own.size() - 1));
        }
        return v;
    }

    /** The visitor with one visit's dates, status and details. */
    private Visitor visitModel(VisitorRecord r, VisitRecord visit) {
        Visitor v = visitorModel(r);
        setVisitTimes(v, visit);
        v.setVisitorStatus(visit.status);
        v.setPurpose(visit.purpose);
        v.setVehicleNo(visit.vehicleNo);
        v.setVisitorFrom(visit.visitorFrom);
        v.setVisitorComment(visit.comment);
        v.setVisitorAttachmentUrl(visit.attachment);
        v.setAttachType(visit.attachment.isEmpty() ? AttachmentType.NONE : AttachmentType.IMAGE);
        v.setWhomToMeetArrayList(new ArrayList<Unit>(copyUnits(visit.units)));
        v.setUnitName(unitNames(visit.units));
        return v;
    }

    private static void setVisitTimes(Visitor v, VisitRecord visit) {
        v.setInDate(visit.inDate);
        v.setInTime(visit.inTime);
        v.setOutDate(visit.outDate);
        v.setOutTime(visit.outTime);
        v.setIsInOut(visit.isOpen() ? Visitor.InOut.IN : Visitor.InOut.OUT);
        v.setInOrOutTime(visit.isOpen() ? visit.inTime : visit.outTime);
    }

    private static VisitorList failedList() {
        VisitorList answer = new VisitorList();
        answer.setResult(0);
        return answer;
    }

    private static Visitor failedVisitor() {
        Visitor answer = new Visitor();
        answer.setResult(0);
        return answer;
    }

    // ---------------------------------------------------------------- helpers

    private VisitorRecord newVisitor(long societyId) {
        VisitorRecord r = new VisitorRecord();
        r.id = nextVisitorId++;
        r.societyId = societyId;
        r.visitorStatus = VisitorStatus.PENDING;
        r.registeredAt = today() + " " + nowTime();
        visitors.put(r.id, r);
        return r;
    }

    /** A changed number must be verified again. */
    private static void setMobile(VisitorRecord r, String mobile) {
        if (!sameMobile(r.mobileNo, mobile) && !(r.mobileNo.isEmpty() && mobile.isEmpty())) {
            r.verified = false;
        }
        r.mobileNo = mobile;
    }

    /**
     * Photo: new bytes are stored; deleteImage clears it; a stored path is kept. Attachment: new
     * bytes, or a stored path, wait for the next visit; on the detail screen "" clears it.
     */
    private void takeImages(VisitorRecord r, Visitor request, boolean keepAttachmentWhenNone) {
        if (request.getImageUrl() != null && request.getImageUrl().length > 0) {
            r.image = images.store(request.getImageUrl());
        } else if (request.isDeleteImage()) {
            r.image = "";
        } else if (images.contains(request.getImage())) {
            r.image = request.getImage().trim();
        }
        if (request.getAttachmentUrl() != null && request.getAttachmentUrl().length > 0) {
            r.pendingAttachment = images.store(request.getAttachmentUrl());
        } else if (images.contains(request.getVisitorAttachmentUrl())) {
            r.pendingAttachment = request.getVisitorAttachmentUrl().trim();
        } else if (!keepAttachmentWhenNone && text(request.getVisitorAttachmentUrl()).isEmpty()) {
            r.pendingAttachment = "";
        }
    }

    private boolean mobileTaken(long societyId, String mobile, VisitorRecord self) {
        if (mobile.isEmpty()) {
            return false;
        }
        for (VisitorRecord other : visitors.values()) {
            if (other != self && other.societyId == societyId && sameMobile(other.mobileNo, mobile)) {
                return true;
            }
        }
        return false;
    }

    private List<VisitRecord> visitsOf(long visitorId) {
        List<VisitRecord> own = new ArrayList<VisitRecord>();
        for (VisitRecord v : visits) {
            if (v.visitorId == visitorId) {
                own.add(v);
            }
        }
        Collections.sort(own, new Comparator<VisitRecord>() {
            @Override
            public int compare(VisitRecord a, VisitRecord b) {
                return isLater(a, b) ? 1 : isLater(b, a) ? -1 : 0;
            }
        });
        return own;
    }

    private VisitRecord openVisit(long visitorId) {
        for (VisitRecord v : visits) {
            if (v.visitorId == visitorId && v.isOpen()) {
                return v;
            }
        }
        return null;
    }

    private static boolean isLater(VisitRecord a, VisitRecord b) {
        int byIn = a.inStamp().compareTo(b.inStamp());
        return byIn != 0 ? byIn > 0 : a.id > b.id;
    }

    private UserRecord findUserByLogin(String loginId, boolean isEmail) {
        String id = text(loginId);
        if (id.isEmpty()) {
            return null;
        }
        for (UserRecord user : users.values()) {
            if (DELETED.equals(user.status)) {
                continue;
            }
            if (isEmail ? user.email.equalsIgnoreCase(id) : sameMobile(user.contactNumber, id)) {
                return user;
            }
        }
        return null;
    }

    private static boolean isGatekeeper(UserRecord user) {
        return user.roles.contains(SocietyRoleEnum.SOCIETY_GUARD) || user.roles.contains(SocietyRoleEnum.SOCIETY_SERVANT);
    }

    /** Same last ten digits; blank numbers never match. */
    static boolean sameMobile(String a, String b) {
        String x = SmsGateway.addressKey(a);
        String y = SmsGateway.addressKey(b);
        return !x.isEmpty() && x.equals(y);
    }

    private static boolean sameSociety(long requestSocietyId, VisitorRecord r) {
        return requestSocietyId == 0 || requestSocietyId == r.societyId;
    }

    private static long key(Visitor request) {
        return request.getVisitorId() != 0 ? request.getVisitorId() : request.getId();
    }

    /** Known units by id become the society's own; others are kept as given. */
    private List<Unit> resolveUnits(long societyId, List<Unit> given) {
        List<Unit> resolved = new ArrayList<Unit>();
        if (given == null) {
            return resolved;
        }
        Society society = societies.get(societyId);
        for (Unit unit : given) {
            if (unit == null) {
                continue;
            }
            Unit known = null;
            if (society != null) {
                for (Unit u : society.units) {
                    if (u.getUnitID() == unit.getUnitID() && u.getWhomToMeet() == unit.getWhomToMeet()) {
                        known = u;
                        break;
                    }
                }
            }
            Unit copy = (known != null ? known : unit).clone();
            copy.setSelected(false);
            if (copy.getSocietyId() == 0) {
                copy.setSocietyId(societyId);
            }
            if (copy.getWhomToMeet() == null) {
                copy.setWhomToMeet(Unit.WhomToMeet.UNIT);
            }
            resolved.add(copy);
        }
        return resolved;
    }

    private static List<Unit> unitsByName(Society society, List<String> names) {
        List<Unit> units = new ArrayList<Unit>();
        if (names == null) {
            return units;
        }
        for (String name : names) {
            Unit found = null;
            if (society != null) {
                for (Unit u : society.units) {
                    if (u.getUnitName().equalsIgnoreCase(name.trim())) {
                        found = u;
                        break;
                    }
                }
            }
            if (found == null) {
                throw new IllegalArgumentException("seed names unknown unit " + name);
            }
            units.add(found.clone());
        }
        return units;
    }

    private static List<Unit> copyUnits(List<Unit> units) {
        List<Unit> copies = new ArrayList<Unit>();
        if (units != null) {
            for (Unit unit : units) {
                copies.add(unit.clone());
            }
        }
        return copies;
    }

    private static String unitNames(List<Unit> units) {
        StringBuilder names = new StringBuilder();
        for (Unit unit : units) {
            names.append(names.length() > 0 ? ", " : "").append(unit.getUnitName());
        }
        return names.toString();
    }

    private static FilterTypeEnum parseFilter(String filter) {
        try {
            return filter == null || filter.trim().isEmpty() ? FilterTypeEnum.NONE
                    : FilterTypeEnum.valueOf(filter.trim().toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return FilterTypeEnum.NONE;
        }
    }

    static String today() {
        return LocalDate.now().format(DATE);
    }

    static String nowTime() {
        return LocalTime.now().format(TIME);
    }

    private static String stamp(LocalDateTime t) {
        return t.toLocalDate().format(DATE) + " " + t.toLocalTime().format(TIME);
    }

    /** yyyy-MM-dd (zero padding optional) as yyyy-MM-dd; null when blank or not a date. */
    static String parseDate(String date) {
        if (date == null || date.trim().isEmpty()) {
            return null;
        }
        try {
            return LocalDate.parse(date.trim(), LOOSE_DATE).format(DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static String dateOrToday(String date) {
        String parsed = parseDate(date);
        return parsed != null ? parsed : today();
    }

    /** H:m or H:m:s as HH:mm:ss; the input itself when it isn't a time. */
    static String normalizeTime(String time) {
        try {
            return LocalTime.parse(time.trim(), LOOSE_TIME).format(TIME);
        } catch (DateTimeParseException e) {
            return time.trim();
        }
    }

    private static String timeOrNow(String time) {
        if (time == null || time.trim().isEmpty()) {
            return nowTime();
        }
        try {
            return LocalTime.parse(time.trim(), LOOSE_TIME).format(TIME);
        } catch (DateTimeParseException e) {
            return nowTime();
        }
    }

    private static String orElse(String value, String fallback) {
        return value != null && !value.trim().isEmpty() ? value.trim() : fallback;
    }

    private static String text(String value) {
        return value == null ? "" : value.trim();
    }
}
